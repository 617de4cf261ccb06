// Stand-in for the game's physics library; hands the work to JBox2D.
package a.a.a;

public class q
{
    public float a;
}
