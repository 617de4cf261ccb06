// Stand-in for the game's physics library; hands the work to JBox2D.
package a.a.c;

import a.a.b.f;

public class b_2
{
    public f c = new f();
    public float d;
    public boolean i;
}
