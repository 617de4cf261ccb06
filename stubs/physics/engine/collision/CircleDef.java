// Stand-in for the game's physics library; hands the work to JBox2D.
package physics.engine.collision;

public class CircleDef
{
    public float radius;
    public float density;
}
