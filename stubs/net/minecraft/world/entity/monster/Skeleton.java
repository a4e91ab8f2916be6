// Stand-in for Minecraft's Skeleton: a hostile mob that shoots arrows.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Skeleton extends PathfinderMob implements Enemy, RangedAttackMob {
    public Skeleton(Level level) {
        super(EntityType.SKELETON, level);
        setBaseValue(Attributes.f_22279_, 0.25);
    }
}
