// Stand-in for the game's physics library; hands the work to JBox2D.
package physics.engine.dynamics;

import physics.engine.dynamics.contacts.Contact;

public interface CollisionListener
{
    void onContact(Contact contact);
}
