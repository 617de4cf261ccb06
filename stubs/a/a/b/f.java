// Stand-in for the game's physics library; hands the work to JBox2D.
package a.a.b;

public class f
{
    public float b;
    public float c;

    public f()
    {
    }

    public f(float x, float y)
    {
        b = x;
        c = y;
    }

    public void a(float x, float y)
    {
        b = x;
        c = y;
    }

    public void a(f v)
    {
        b = v.b;
        c = v.c;
    }

    public f b(f v)
    {
        return new f(b + v.b, c + v.c);
    }

    public f c(f v)
    {
        return new f(b - v.b, c - v.c);
    }
}
