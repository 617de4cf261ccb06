// Stand-in for the game's physics library; hands the work to JBox2D.
package physics.engine.dynamics.contacts;

import physics.engine.collision.Shape;

public class Contact
{
    public final Shape shape1;
    public final Shape shape2;

    public Contact(Shape shape1, Shape shape2)
    {
        this.shape1 = shape1;
        this.shape2 = shape2;
    }
}
