// Stand-in for Blaze3D's Tesselator: each draw is recorded with its texture and vertices.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class Tesselator {
    /** One vertex is x, y, z, u, v, r, g, b, a. */
    public record Draw(ResourceLocation texture, List<float[]> vertices) {}

    private static final Tesselator INSTANCE = new Tesselator();
    private final BufferBuilder builder = new BufferBuilder();
    public final List<Draw> draws = new ArrayList<>();

    public static Tesselator m_85913_() {
        return INSTANCE;
    }

    public BufferBuilder m_85915_() {
        return builder;
    }

    public void m_85914_() {
        draws.add(new Draw(RenderSystem.getShaderTexture(), List.copyOf(builder.vertices)));
        builder.vertices = null;
    }
}
