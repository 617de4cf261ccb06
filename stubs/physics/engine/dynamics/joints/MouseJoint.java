// Stand-in for the game's physics library; hands the work to JBox2D.
package physics.engine.dynamics.joints;

import org.jbox2d.common.Vec2;

public class MouseJoint
{
    private final Object lock;
    private final org.jbox2d.dynamics.joints.MouseJoint joint;

    public MouseJoint(Object lock, org.jbox2d.dynamics.joints.MouseJoint joint)
    {
        this.lock = lock;
        this.joint = joint;
    }

    public void setTarget(Vec2 target)
    {
        synchronized (lock)
        {
            joint.setTarget(target);
        }
    }
}
