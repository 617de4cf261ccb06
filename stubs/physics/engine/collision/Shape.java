// Stand-in for the game's physics library; hands the work to JBox2D.
package physics.engine.collision;

import physics.engine.dynamics.PhysicsBody;

public class Shape
{
    public PhysicsBody body;
    public float density;

    public Shape(PhysicsBody body, float density)
    {
        this.body = body;
        this.density = density;
    }

    public PhysicsBody getBody()
    {
        return body;
    }
}
