// Stand-in for Minecraft's Projectile: an owner and a shot. The stand-in shoots without scatter.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Entity m_19749_() {
        return owner;
    }

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    /**
     * Minecraft's shoot also turns the projectile to face its new motion, while this only sets the
     * motion.
     */
    public void m_6686_(double x, double y, double z, float speed, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).m_82541_().m_82490_(speed);
        m_20334_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
    }
}
