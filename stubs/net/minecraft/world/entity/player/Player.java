// Stand-in for Minecraft's Player. Game modes are not modelled: every player plays survival.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public boolean m_7500_() {
        return false;
    }

    public boolean m_5833_() {
        return false;
    }
}
