// Stand-in for the game's physics library; hands the work to JBox2D.
package a.a.c;

import a.a.a.aa;
import a.a.a.q;
import a.a.a.x;
import a.a.b.f;
import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.MassData;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import physics.engine.dynamics.PhysicsBody;

public class a_2 implements PhysicsBody
{
    public float p;

    final l world;
    final Body body;
    boolean frozen;
    boolean destroyed;
    private Object userData;
    private aa firstShape;

    a_2(l world, Body body)
    {
        this.world = world;
        this.body = body;
        body.setUserData(this);
    }

    public aa a(a.a.a.f circleDef)
    {
        CircleShape shape = new CircleShape();
        shape.m_radius = circleDef.a_3;
        FixtureDef def = new FixtureDef();
        def.shape = shape;
        def.density = circleDef.g;
        return addShape(def);
    }

    public aa a(x polygonDef)
    {
        Vec2[] corners = new Vec2[polygonDef.a_3.size()];
        for (int n = 0; n < corners.length; n++)
        {
            f corner = polygonDef.a_3.get(n);
            corners[n] = new Vec2(corner.b, corner.c);
        }
        PolygonShape shape = new PolygonShape();
        shape.set(corners, corners.length);
        FixtureDef def = new FixtureDef();
        def.shape = shape;
        def.density = polygonDef.g;
        def.restitution = polygonDef.f;
        def.isSensor = polygonDef.i;
        def.filter.groupIndex = polygonDef.h.c;
        return addShape(def);
    }

    private aa addShape(FixtureDef def)
    {
        synchronized (world)
        {
            aa shape = new aa(this, def.density);
            def.userData = shape;
            body.createFixture(def);
            if (firstShape == null)
            {
                firstShape = shape;
            }
            p = body.getMass();
            return shape;
        }
    }

    public void a()
    {
        synchronized (world)
        {
            for (Fixture fixture = body.getFixtureList(); fixture != null; fixture = fixture.getNext())
            {
                fixture.setDensity(((aa) fixture.getUserData()).m);
            }
            body.setType(BodyType.DYNAMIC);
            body.resetMassData();
            p = body.getMass();
        }
    }

    public void a(q massData)
    {
        synchronized (world)
        {
            if (massData.a == 0)
            {
                body.setType(BodyType.STATIC);
            }
            else
            {
                body.setType(BodyType.DYNAMIC);
                MassData data = new MassData();
                body.getMassData(data);
                data.mass = massData.a;
                body.setMassData(data);
            }
            p = body.getMass();
        }
    }

    public void a(Object userData)
    {
        synchronized (world)
        {
            this.userData = userData;
        }
    }

    public Object o()
    {
        synchronized (world)
        {
            return userData;
        }
    }

    public f c()
    {
        synchronized (world)
        {
            Vec2 position = body.getPosition();
            return new f(position.x, position.y);
        }
    }

    public float d()
    {
        synchronized (world)
        {
            return body.getAngle();
        }
    }

    public void a(f v)
    {
        synchronized (world)
        {
            body.setLinearVelocity(new Vec2(v.b, v.c));
        }
    }

    public void a(float w)
    {
        synchronized (world)
        {
            body.setAngularVelocity(w);
        }
    }

    public aa m()
    {
        synchronized (world)
        {
            return firstShape;
        }
    }

    public boolean i()
    {
        synchronized (world)
        {
            return body.getType() == BodyType.STATIC;
        }
    }

    public boolean j()
    {
        synchronized (world)
        {
            return frozen || !body.isAwake();
        }
    }

    public void l()
    {
        synchronized (world)
        {
            body.setAwake(true);
        }
    }

    @Override
    public physics.engine.common.Vec2 getPosition()
    {
        synchronized (world)
        {
            Vec2 position = body.getPosition();
            return new physics.engine.common.Vec2(position.x, position.y);
        }
    }

    @Override
    public f getLinearVelocity()
    {
        synchronized (world)
        {
            Vec2 velocity = body.getLinearVelocity();
            return new f(velocity.x, velocity.y);
        }
    }

    @Override
    public Object getUserData()
    {
        return o();
    }
}
