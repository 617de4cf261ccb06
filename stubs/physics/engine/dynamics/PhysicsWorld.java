// Stand-in for the game's physics library; hands the work to JBox2D.
package physics.engine.dynamics;

import java.util.ArrayList;
import java.util.List;
import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.AABB;
import org.jbox2d.collision.Manifold;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.joints.Joint;
import org.jbox2d.dynamics.joints.MouseJointDef;
import physics.engine.collision.Shape;
import physics.engine.dynamics.contacts.Contact;
import physics.engine.dynamics.joints.MouseJoint;

public class PhysicsWorld
{
    private final World world;
    private final Vec2 lower;
    private final Vec2 upper;
    private final List<PhysicsBody> pendingDestroy = new ArrayList<>();
    private PhysicsBody ground;

    public PhysicsWorld(AABB bounds, Vec2 gravity)
    {
        world = new World(gravity);
        lower = new Vec2(bounds.lowerBound);
        upper = new Vec2(bounds.upperBound);
    }

    public synchronized void step(float dt)
    {
        if (dt <= 0)
        {
            return;
        }
        world.step(dt, 8, 3);
        for (PhysicsBody body : pendingDestroy)
        {
            world.destroyBody(body.body);
        }
        pendingDestroy.clear();
        // Freeze bodies that left the bounds, as a world with bounds does.
        for (Body body = world.getBodyList(); body != null; body = body.getNext())
        {
            Vec2 pos = body.getPosition();
            boolean outside = pos.x < lower.x || pos.y < lower.y || pos.x > upper.x || pos.y > upper.y;
            if (outside && body.isActive() && body.getType() != BodyType.STATIC)
            {
                body.setLinearVelocity(new Vec2());
                body.setAngularVelocity(0);
                body.setActive(false);
                ((PhysicsBody) body.getUserData()).frozen = true;
            }
        }
    }

    public synchronized PhysicsBody createBody(BodyDef def)
    {
        return new PhysicsBody(this, world.createBody(def));
    }

    public synchronized void destroyBody(PhysicsBody body)
    {
        if (body.destroyed)
        {
            return;
        }
        body.destroyed = true;
        if (world.isLocked())
        {
            pendingDestroy.add(body);
        }
        else
        {
            world.destroyBody(body.body);
        }
    }

    public synchronized void setContactListener(final CollisionListener listener)
    {
        world.setContactListener(new ContactListener()
        {
            @Override
            public void beginContact(org.jbox2d.dynamics.contacts.Contact contact)
            {
                Shape shape1 = (Shape) contact.getFixtureA().getUserData();
                Shape shape2 = (Shape) contact.getFixtureB().getUserData();
                listener.onContact(new Contact(shape1, shape2));
            }

            @Override
            public void endContact(org.jbox2d.dynamics.contacts.Contact contact)
            {
            }

            @Override
            public void preSolve(org.jbox2d.dynamics.contacts.Contact contact, Manifold oldManifold)
            {
            }

            @Override
            public void postSolve(org.jbox2d.dynamics.contacts.Contact contact, ContactImpulse impulse)
            {
            }
        });
    }

    public synchronized Shape[] query(final AABB area)
    {
        final List<Shape> found = new ArrayList<>();
        world.queryAABB(fixture ->
        {
            if (AABB.testOverlap(fixture.getAABB(0), area))
            {
                found.add((Shape) fixture.getUserData());
            }
            return true;
        }, area);
        return found.toArray(new Shape[0]);
    }

    public synchronized PhysicsBody getGroundBody()
    {
        if (ground == null)
        {
            ground = new PhysicsBody(this, world.createBody(new BodyDef()));
        }
        return ground;
    }

    public synchronized MouseJoint createJoint(physics.engine.dynamics.joints.MouseJointDef def)
    {
        MouseJointDef jointDef = new MouseJointDef();
        jointDef.bodyA = def.body1.body;
        jointDef.bodyB = def.body2.body;
        jointDef.target.set(def.target);
        jointDef.maxForce = def.maxForce;
        org.jbox2d.dynamics.joints.MouseJoint joint = (org.jbox2d.dynamics.joints.MouseJoint) world.createJoint(jointDef);
        MouseJoint wrapper = new MouseJoint(this, joint);
        joint.setUserData(wrapper);
        return wrapper;
    }

    public synchronized void destroyJoint(MouseJoint joint)
    {
        // Looked up in the world, so a joint already gone with its body is skipped.
        for (Joint j = world.getJointList(); j != null; j = j.getNext())
        {
            if (j.getUserData() == joint)
            {
                world.destroyJoint(j);
                return;
            }
        }
    }
}
