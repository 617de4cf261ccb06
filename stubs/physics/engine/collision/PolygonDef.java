// Stand-in for the game's physics library; hands the work to JBox2D.
package physics.engine.collision;

import java.util.ArrayList;
import java.util.List;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Filter;

public class PolygonDef
{
    public List<Vec2> vertices = new ArrayList<>();
    public float density;
    public float restitution;
    public boolean isSensor;
    public Filter filter = new Filter();
}
