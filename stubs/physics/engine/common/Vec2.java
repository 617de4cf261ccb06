// Stand-in for the game's physics library; hands the work to JBox2D.
package physics.engine.common;

public class Vec2
{
    public float x;
    public float y;

    public Vec2(float x, float y)
    {
        this.x = x;
        this.y = y;
    }
}
