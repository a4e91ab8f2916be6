// Stand-in for Minecraft's RangedAttackMob marker: a mob that attacks by shooting.
package net.minecraft.world.entity.monster;

public interface RangedAttackMob {
}
