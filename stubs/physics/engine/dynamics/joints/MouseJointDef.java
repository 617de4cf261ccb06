// Stand-in for the game's physics library; hands the work to JBox2D.
package physics.engine.dynamics.joints;

import org.jbox2d.common.Vec2;
import physics.engine.dynamics.PhysicsBody;

public class MouseJointDef
{
    public PhysicsBody body1;
    public PhysicsBody body2;
    public Vec2 target = new Vec2();
    public float maxForce;
}
