// Stand-in for the game's physics library; hands the work to JBox2D.
package a.a.c;

import a.a.a.aa;
import a.a.b.f;
import a.a.c.b.k;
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
import org.jbox2d.dynamics.joints.MouseJoint;
import org.jbox2d.dynamics.joints.MouseJointDef;
import physics.engine.dynamics.CollisionListener;
import physics.engine.dynamics.PhysicsBody;
import physics.engine.dynamics.contacts.Contact;

public class l
{
    private final World world;
    private final f lower;
    private final f upper;
    private final List<a_2> pendingDestroy = new ArrayList<>();
    private a_2 ground;

    public l(a.a.a.a_2 bounds, f gravity)
    {
        world = new World(new Vec2(gravity.b, gravity.c));
        lower = new f(bounds.a.b, bounds.a.c);
        upper = new f(bounds.b.b, bounds.b.c);
    }

    public synchronized void a(float dt)
    {
        if (dt <= 0)
        {
            return;
        }
        world.step(dt, 8, 3);
        for (a_2 body : pendingDestroy)
        {
            world.destroyBody(body.body);
        }
        pendingDestroy.clear();
        // Freeze bodies that left the bounds, as a world with bounds does.
        for (Body body = world.getBodyList(); body != null; body = body.getNext())
        {
            Vec2 pos = body.getPosition();
            boolean outside = pos.x < lower.b || pos.y < lower.c || pos.x > upper.b || pos.y > upper.c;
            if (outside && body.isActive() && body.getType() != BodyType.STATIC)
            {
                body.setLinearVelocity(new Vec2());
                body.setAngularVelocity(0);
                body.setActive(false);
                ((a_2) body.getUserData()).frozen = true;
            }
        }
    }

    public synchronized a_2 a(b_2 def)
    {
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(def.c.b, def.c.c);
        bodyDef.angle = def.d;
        bodyDef.fixedRotation = def.i;
        return new a_2(this, world.createBody(bodyDef));
    }

    public synchronized void a(a_2 body)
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

    public void destroyBody(PhysicsBody body)
    {
        a((a_2) body);
    }

    public synchronized void a(final CollisionListener listener)
    {
        world.setContactListener(new ContactListener()
        {
            @Override
            public void beginContact(org.jbox2d.dynamics.contacts.Contact contact)
            {
                aa shape1 = (aa) contact.getFixtureA().getUserData();
                aa shape2 = (aa) contact.getFixtureB().getUserData();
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

    public synchronized aa[] a(a.a.a.a_2 box)
    {
        final AABB area = new AABB(new Vec2(box.a.b, box.a.c), new Vec2(box.b.b, box.b.c));
        final List<aa> found = new ArrayList<>();
        world.queryAABB(fixture ->
        {
            if (AABB.testOverlap(fixture.getAABB(0), area))
            {
                found.add((aa) fixture.getUserData());
            }
            return true;
        }, area);
        return found.toArray(new aa[0]);
    }

    public synchronized a_2 a()
    {
        if (ground == null)
        {
            ground = new a_2(this, world.createBody(new BodyDef()));
        }
        return ground;
    }

    public synchronized k a(a.a.c.b.l def)
    {
        MouseJointDef jointDef = new MouseJointDef();
        jointDef.bodyA = def.g.body;
        jointDef.bodyB = def.h.body;
        jointDef.target.set(def.a_3.b, def.a_3.c);
        jointDef.maxForce = def.b;
        MouseJoint joint = (MouseJoint) world.createJoint(jointDef);
        k wrapper = new k(this, joint);
        joint.setUserData(wrapper);
        return wrapper;
    }

    public synchronized void a(k joint)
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
