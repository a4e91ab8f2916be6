// Stand-in for Minecraft's ParticleTypes: the ones the mod's defaults name, registered by id.
package net.minecraft.core.particles;

import net.minecraftforge.registries.ForgeRegistries;

public class ParticleTypes {
    public static final ParticleType<BlockParticleOption> f_123794_ =
            ForgeRegistries.PARTICLE_TYPES.register("minecraft:block", new ParticleType<>());
    public static final SimpleParticleType POOF =
            ForgeRegistries.PARTICLE_TYPES.register("minecraft:poof", new SimpleParticleType());
}
