// Stand-in for Forge's registries of the vanilla content the mod looks up by id.
package net.minecraftforge.registries;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;

/**
 * Four registries only; Forge's class also holds blocks, items and many more.
 */
public class ForgeRegistries {
    public static final ForgeRegistry<MobEffect> MOB_EFFECTS = new ForgeRegistry<>();
    public static final ForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>();
    public static final ForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>();
    public static final ForgeRegistry<ParticleType<?>> PARTICLE_TYPES = new ForgeRegistry<>();

    static {
        // The vanilla entries register themselves as their holder classes load.
        Object[] vanilla = { MobEffects.WEAKNESS, SoundEvents.f_11668_, EntityType.ZOMBIE, ParticleTypes.f_123794_ };
    }

    public static ForgeRegistry<?> byKey(ResourceKey<?> key) {
        if (key.equals(Registries.f_256890_)) return PARTICLE_TYPES;
        if (key.equals(Registries.f_256939_)) return ENTITY_TYPES;
        throw new IllegalArgumentException("No stand-in registry " + key.location());
    }
}
