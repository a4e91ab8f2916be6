// Stand-in for Minecraft's DamageType: a kind of damage and the damage type tags it carries.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {
    public static final DamageType MOB_ATTACK = new DamageType("mob", Set.of());
}
