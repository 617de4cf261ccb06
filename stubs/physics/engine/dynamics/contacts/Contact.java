// Stand-in for the game's physics library; hands the work to JBox2D.
package physics.engine.dynamics.contacts;

import a.a.a.aa;

public class Contact
{
    public final aa shape1;
    public final aa shape2;

    public Contact(aa shape1, aa shape2)
    {
        this.shape1 = shape1;
        this.shape2 = shape2;
    }
}
