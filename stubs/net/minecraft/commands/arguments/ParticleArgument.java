// Stand-in for Minecraft's /particle argument parser: "id", or "minecraft:block <block state>".
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;

public class ParticleArgument {
    /**
     * Errors throw IllegalArgumentException, not the game's CommandSyntaxException, and a block
     * particle reads a bare id without properties.
     */
    public static ParticleOptions m_247456_(StringReader reader, HolderLookup<ParticleType<?>> types) {
        String id = reader.readWord();
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        ParticleType<?> type = rl == null ? null : types.find(rl).orElse(null);
        if (type == null) throw new IllegalArgumentException("Unknown particle: " + id);
        if (type == ParticleTypes.f_123794_) {
            reader.skipWhitespace();
            return new BlockParticleOption(ParticleTypes.f_123794_, BlockStateParser.read(reader.readWord()));
        }
        return (SimpleParticleType) type;
    }
}
