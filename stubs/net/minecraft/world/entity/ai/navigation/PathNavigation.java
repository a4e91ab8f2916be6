// Stand-in for Minecraft's PathNavigation: walks its mob straight toward the point it was sent to,
// over the flat floor, at the mob's movement speed.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 goal;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public void m_26573_() {
        goal = null;
    }

    public boolean m_26571_() {
        return goal == null;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        goal = new Vec3(x, y, z);
        speedModifier = speed;
        return true;
    }

    /** Sets the mob's horizontal motion for this tick; arriving within half a block ends the path. */
    public void tick() {
        if (goal == null) return;
        double dx = goal.f_82479_ - mob.m_20185_(), dz = goal.f_82481_ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.5) {
            goal = null;
            return;
        }
        double step = Math.min(dist, mob.m_21133_(Attributes.f_22279_) * speedModifier) / dist;
        mob.m_20334_(dx * step, mob.m_20184_().f_82480_, dz * step);
    }
}
