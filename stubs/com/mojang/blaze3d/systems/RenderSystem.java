// Stand-in for Blaze3D's RenderSystem. GL state is not modelled; the bound texture is kept for the
// draws the Tesselator records.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public class RenderSystem {
    private static ResourceLocation texture;

    public static void enableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void disableBlend() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean write) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void setShader(Supplier<ShaderInstance> value) {
    }

    public static void setShaderTexture(int unit, ResourceLocation value) {
        texture = value;
    }

    public static ResourceLocation getShaderTexture() {
        return texture;
    }
}
