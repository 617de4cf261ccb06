// Stand-in for the game's physics library; hands the work to JBox2D.
package a.a.c.b;

import a.a.b.f;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.joints.MouseJoint;

public class k
{
    private final Object lock;
    private final MouseJoint joint;

    public k(Object lock, MouseJoint joint)
    {
        this.lock = lock;
        this.joint = joint;
    }

    public void a(f target)
    {
        synchronized (lock)
        {
            joint.setTarget(new Vec2(target.b, target.c));
        }
    }
}
