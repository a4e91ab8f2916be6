// Stand-in for Minecraft's Zombie: a hostile melee mob with the zombie's speed and attack damage.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends PathfinderMob implements Enemy {
    public Zombie(EntityType<?> type, Level level) {
        super(type, level);
        setBaseValue(Attributes.f_22279_, 0.23);
        setBaseValue(Attributes.ATTACK_DAMAGE, 3.0);
    }

    public Zombie(Level level) {
        this(EntityType.ZOMBIE, level);
    }
}
