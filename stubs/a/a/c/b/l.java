// Stand-in for the game's physics library; hands the work to JBox2D.
package a.a.c.b;

import a.a.b.f;
import a.a.c.a_2;

public class l
{
    public a_2 g;
    public a_2 h;
    public f a_3 = new f();
    public float b;
}
