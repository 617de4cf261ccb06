// Stand-in for the game's physics library; hands the work to JBox2D.
package a.a.a;

import a.a.c.a_2;
import physics.engine.dynamics.PhysicsBody;

public class aa
{
    public a_2 k;
    public float m;

    public aa(a_2 body, float density)
    {
        k = body;
        m = density;
    }

    public a_2 j()
    {
        return k;
    }

    public PhysicsBody getBody()
    {
        return k;
    }
}
