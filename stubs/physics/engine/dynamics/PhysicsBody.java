// Stand-in for the game's physics library; hands the work to JBox2D.
package physics.engine.dynamics;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.MassData;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import physics.engine.collision.CircleDef;
import physics.engine.collision.PolygonDef;
import physics.engine.collision.Shape;

public class PhysicsBody
{
    public float mass;

    final PhysicsWorld world;
    final Body body;
    boolean frozen;
    boolean destroyed;
    private Object userData;
    private Shape firstShape;

    PhysicsBody(PhysicsWorld world, Body body)
    {
        this.world = world;
        this.body = body;
        body.setUserData(this);
    }

    public Shape createShape(CircleDef circleDef)
    {
        CircleShape shape = new CircleShape();
        shape.m_radius = circleDef.radius;
        FixtureDef def = new FixtureDef();
        def.shape = shape;
        def.density = circleDef.density;
        return addShape(def);
    }

    public Shape createShape(PolygonDef polygonDef)
    {
        Vec2[] corners = polygonDef.vertices.toArray(new Vec2[0]);
        PolygonShape shape = new PolygonShape();
        shape.set(corners, corners.length);
        FixtureDef def = new FixtureDef();
        def.shape = shape;
        def.density = polygonDef.density;
        def.restitution = polygonDef.restitution;
        def.isSensor = polygonDef.isSensor;
        def.filter.groupIndex = polygonDef.filter.groupIndex;
        return addShape(def);
    }

    private Shape addShape(FixtureDef def)
    {
        synchronized (world)
        {
            Shape shape = new Shape(this, def.density);
            def.userData = shape;
            body.createFixture(def);
            if (firstShape == null)
            {
                firstShape = shape;
            }
            mass = body.getMass();
            return shape;
        }
    }

    public void setMassFromShapes()
    {
        synchronized (world)
        {
            for (Fixture fixture = body.getFixtureList(); fixture != null; fixture = fixture.getNext())
            {
                fixture.setDensity(((Shape) fixture.getUserData()).density);
            }
            body.setType(BodyType.DYNAMIC);
            body.resetMassData();
            mass = body.getMass();
        }
    }

    public void setMass(MassData massData)
    {
        synchronized (world)
        {
            if (massData.mass == 0)
            {
                body.setType(BodyType.STATIC);
            }
            else
            {
                body.setType(BodyType.DYNAMIC);
                MassData data = new MassData();
                body.getMassData(data);
                data.mass = massData.mass;
                body.setMassData(data);
            }
            mass = body.getMass();
        }
    }

    public void setUserData(Object userData)
    {
        synchronized (world)
        {
            this.userData = userData;
        }
    }

    public Object getUserData()
    {
        synchronized (world)
        {
            return userData;
        }
    }

    public Vec2 getPosition()
    {
        synchronized (world)
        {
            return new Vec2(body.getPosition());
        }
    }

    public float getAngle()
    {
        synchronized (world)
        {
            return body.getAngle();
        }
    }

    public Vec2 getLinearVelocity()
    {
        synchronized (world)
        {
            return new Vec2(body.getLinearVelocity());
        }
    }

    public void setLinearVelocity(Vec2 v)
    {
        synchronized (world)
        {
            body.setLinearVelocity(v);
        }
    }

    public void setAngularVelocity(float w)
    {
        synchronized (world)
        {
            body.setAngularVelocity(w);
        }
    }

    public Shape getShapeList()
    {
        synchronized (world)
        {
            return firstShape;
        }
    }

    public boolean isStatic()
    {
        synchronized (world)
        {
            return body.getType() == BodyType.STATIC;
        }
    }

    /** Frozen outside the world's bounds, or asleep. */
    public boolean isSettled()
    {
        synchronized (world)
        {
            return frozen || !body.isAwake();
        }
    }

    public void wakeUp()
    {
        synchronized (world)
        {
            body.setAwake(true);
        }
    }
}
