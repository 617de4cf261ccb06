// Stand-in for the game's physics library; hands the work to JBox2D.
package a.a.a;

import java.util.ArrayList;
import java.util.List;

public class x
{
    public List<a.a.b.f> a_3 = new ArrayList<>();
    public float g;
    public float f;
    public boolean i;
    public h h = new h();
}
