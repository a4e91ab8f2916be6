// Stand-in for Minecraft's ThrowableProjectile (snowballs, potions and the like).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<?> type, Level level) {
        super(type, level);
    }
}
