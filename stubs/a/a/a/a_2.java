// Stand-in for the game's physics library; hands the work to JBox2D.
package a.a.a;

import a.a.b.f;

public class a_2
{
    public f a;
    public f b;

    public a_2()
    {
        this(new f(), new f());
    }

    public a_2(f lower, f upper)
    {
        a = lower;
        b = upper;
    }
}
