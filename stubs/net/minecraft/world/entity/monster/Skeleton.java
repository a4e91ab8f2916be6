// Stand-in for Minecraft's Skeleton: a hostile mob that shoots arrows.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Skeleton extends PathfinderMob implements Enemy, RangedAttackMob {
    public Skeleton(Level level) {
        super(EntityType.SKELETON, level);
    }
}
