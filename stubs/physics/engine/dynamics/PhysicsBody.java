// Stand-in for the game's physics library; hands the work to JBox2D.
package physics.engine.dynamics;

import a.a.b.f;
import physics.engine.common.Vec2;

public interface PhysicsBody
{
    Vec2 getPosition();

    f getLinearVelocity();

    Object getUserData();
}
