// Stand-in for Minecraft's MobEffects: the effects the mod's defaults and tests name, registered by id.
package net.minecraft.world.effect;

import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    public static final MobEffect WEAKNESS =
            ForgeRegistries.MOB_EFFECTS.register("minecraft:weakness", new MobEffect(MobEffectCategory.HARMFUL));
    public static final MobEffect MOVEMENT_SLOWDOWN =
            ForgeRegistries.MOB_EFFECTS.register("minecraft:slowness", new MobEffect(MobEffectCategory.HARMFUL));
    public static final MobEffect MOVEMENT_SPEED =
            ForgeRegistries.MOB_EFFECTS.register("minecraft:speed", new MobEffect(MobEffectCategory.BENEFICIAL));
}
