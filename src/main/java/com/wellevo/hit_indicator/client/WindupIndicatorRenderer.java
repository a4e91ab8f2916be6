/*
 * Draws a camera-facing billboard above each mob that WindupTracker reports as winding up, once
 * per frame. Each mob gets a shadow, a ring that shrinks across the windup and an icon, then a
 * fading effect after the windup ends. All windups share one time sample from
 * WindupTracker.viewTick; each entry's elapsed ticks are compared against durationTicks and then
 * durationTicks plus FADE_TICKS. GL state is changed on the first windup actually drawn and
 * restored only in that case. Every quad is built with open, quad and close on the shared
 * Tesselator; the ring pass puts several quads under one texture before flushing.
 */
package com.wellevo.hit_indicator.client;

import com.wellevo.hit_indicator.HitIndicatorConfig;
import com.wellevo.hit_indicator.network.HitIndicatorNetwork;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * In-world windup telegraph — a camera-facing ring above the mob that
 * shrinks over the windup, with an amber marker for the parry window.
 * Normal attacks draw white, ranged light blue, heavies red and sure hits
 * blue. Position is interpolated with the partial tick.
 *
 * Nothing is drawn while the tracker has no active windup.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "hit_indicator", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WindupIndicatorRenderer {
    /**
     * Default icon, used when the windup kind is not LUNGE, SLAM or SURE.
     */
    private static final ResourceLocation ICON =
            ResourceLocation.fromNamespaceAndPath("hit_indicator", "textures/indicator/icon.png");
    private static final ResourceLocation RING =
            ResourceLocation.fromNamespaceAndPath("hit_indicator", "textures/indicator/ring.png");
    private static final ResourceLocation SHADOW =
            ResourceLocation.fromNamespaceAndPath("hit_indicator", "textures/indicator/shadow.png");
    private static final ResourceLocation LUNGE_ICON =
            ResourceLocation.fromNamespaceAndPath("hit_indicator", "textures/indicator/lunge.png");
    private static final ResourceLocation SLAM_ICON =
            ResourceLocation.fromNamespaceAndPath("hit_indicator", "textures/indicator/slam.png");
    private static final ResourceLocation SURE_ICON =
            ResourceLocation.fromNamespaceAndPath("hit_indicator", "textures/indicator/sure.png");

    /**
     * Edge length of the icon for non-heavy windups; heavy ones use 0.442 instead.
     */
    private static final float ICON_SIZE = 0.34F;   // billboard edge, blocks
    private static final float SHADOW_SIZE = 0.782F;
    /**
     * The ring is interpolated from this size down to RING_END_SIZE as progress goes from 0 to 1,
     * so at progress 0.5 it is 1.35 + 0.5 × (0.42 − 1.35) = 0.885.
     */
    private static final float RING_START_SIZE = 1.35F;
    private static final float RING_END_SIZE = 0.42F;
    /**
     * Compared against the squared distance from mob to camera, so the cutoff is 48 blocks, or
     * 2304 squared.
     */
    private static final double MAX_RENDER_DISTANCE_SQR = 48.0 * 48.0;

    /**
     * Scratch matrix and vector reused for every windup and vertex; each use overwrites the last,
     * so the code relies on draws running one after another.
     */
    private static final Matrix4f MAT = new Matrix4f();
    private static final Vector4f VEC = new Vector4f();

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Other stages return at once, so everything is drawn exactly once per frame, after
        // particles.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        Int2ObjectMap<WindupTracker.Windup> active = WindupTracker.active();
        if (mc.f_91073_ == null || mc.f_91074_ == null || active.isEmpty()) {
            return;
        }

        float partialTick = event.getPartialTick();
        // Sampled once so every windup in this frame is measured against the same server tick.
        double view = WindupTracker.viewTick();
        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        // The pose matrix is the base; mob positions are later made relative to the camera before
        // being applied.
        Matrix4f base = event.getPoseStack().m_85850_().m_252922_();
        float scaleCfg = HitIndicatorConfig.INDICATOR_SCALE.get().floatValue();
        boolean showNotch = HitIndicatorConfig.SHOW_PARRY_NOTCH.get();
        boolean setUp = false;

        for (Int2ObjectMap.Entry<WindupTracker.Windup> entry : Int2ObjectMaps.fastIterable(active)) {
            WindupTracker.Windup w = entry.getValue();
            Entity e = mc.f_91073_.m_6815_(entry.getIntKey());
            // Ids that no longer resolve to a living entity are skipped for this frame; their
            // entries stay in the tracker's map.
            if (!(e instanceof LivingEntity living) || !living.m_6084_()) {
                continue;
            }
            float elapsed = (float) WindupTracker.elapsed(w, view);
            // A windup stops drawing once its fade has finished or the mob is beyond the render
            // distance.
            if (elapsed > w.durationTicks + WindupTracker.FADE_TICKS
                    || living.m_20275_(cam.f_82479_, cam.f_82480_, cam.f_82481_) > MAX_RENDER_DISTANCE_SQR) {
                continue;
            }
            // Clamped so the ring stays at its end size during the fade, when elapsed exceeds
            // durationTicks.
            float progress = Mth.m_14036_(elapsed / w.durationTicks, 0.0F, 1.0F);

            // Blending on, depth test and depth writes off, and culling off, so the quads overlay
            // the world in draw order and show from either side.
            if (!setUp) {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                RenderSystem.disableDepthTest();
                RenderSystem.depthMask(false);
                RenderSystem.disableCull();
                RenderSystem.setShader(GameRenderer::m_172820_);
                setUp = true;
            }

            // Anchors the billboard at 80% of the mob's height, capped at 2 blocks: a height of
            // 1.95 gives 1.56, and a 3-block mob gives 2.0.
            float anchorY = Math.min(living.m_20206_() * 0.8F, 2.0F);
            // Interpolates between the previous and current positions with partialTick, offsets by
            // the camera, rotates by the camera orientation so the quad faces the viewer, and
            // flips x and y while applying the configured scale.
            Matrix4f mat = MAT.set(base)
                    .translate((float) (Mth.m_14139_(partialTick, living.f_19854_, living.m_20185_()) - cam.f_82479_),
                            (float) (Mth.m_14139_(partialTick, living.f_19855_, living.m_20186_()) + anchorY - cam.f_82480_),
                            (float) (Mth.m_14139_(partialTick, living.f_19856_, living.m_20189_()) - cam.f_82481_))
                    .rotate(camera.m_253121_())
                    .scale(-scaleCfg, -scaleCfg, scaleCfg);

            boolean heavy = w.kind.heavy();

            // Sure hits, lunges and slams get their own icon; heavies draw
            // a larger one.
            boolean sure = w.kind == WindupTracker.Kind.SURE;
            ResourceLocation icon = w.kind == WindupTracker.Kind.LUNGE ? LUNGE_ICON
                    : w.kind == WindupTracker.Kind.SLAM ? SLAM_ICON
                    : sure ? SURE_ICON
                    : ICON;
            // Heavy windups get a larger icon.
            float iconSize = heavy ? 0.442F : ICON_SIZE;
            // Ring tint: blue for sure hits, red for other heavies.
            float hr = sure ? 0.30f : 1.0f, hg = sure ? 0.55f : 0.22f, hb = sure ? 1.0f : 0.18f; // heavy/sure color

            if (elapsed <= w.durationTicks) {
                // Melee windups are in the parry window for their last notchTicks: with duration
                // 20 and notch 6, from elapsed 14 onward.
                boolean inNotchWindow = !w.ranged && (w.durationTicks - elapsed) <= w.notchTicks;
                // Depth testing is off, so draw order sets layering: shadow, then ring, then icon.
                draw(SHADOW, mat, SHADOW_SIZE, 1.0F, 1.0F, 1.0F, 0.4F);
                // A faint amber ring marks the size at which the parry
                // window opens; inside the window the ring itself turns
                // amber. Ranged attacks have no notch.
                BufferBuilder buf = open(RING);
                // The marker needs notchTicks strictly between 0 and durationTicks. With 6 of 20
                // it sits at progress 0.7, size 1.35 − 0.7 × 0.93 ≈ 0.699, where the moving ring
                // will be when the window opens.
                if (!w.ranged && showNotch && w.notchTicks > 0 && w.notchTicks < w.durationTicks) {
                    float notchProgress = 1.0F - (float) w.notchTicks / w.durationTicks;
                    quad(buf, mat, Mth.m_14179_(notchProgress, RING_START_SIZE, RING_END_SIZE), 1.0f, 0.8f, 0.25f, 0.55F);
                }
                float ringSize = Mth.m_14179_(progress, RING_START_SIZE, RING_END_SIZE);
                // The parry-window amber takes precedence over the heavy, ranged and normal tints.
                if (inNotchWindow) {
                    quad(buf, mat, ringSize, 1.0f, 0.8f, 0.25f, 0.9F);
                } else if (heavy) {
                    quad(buf, mat, ringSize, hr, hg, hb, 0.85F);
                } else if (w.ranged) {
                    quad(buf, mat, ringSize, 0.5F, 0.8F, 1.0F, 0.65F);
                } else {
                    quad(buf, mat, ringSize, 1.0F, 1.0F, 1.0F, 0.65F);
                }
                // A second quad 12% wider with the same tint, at lower alpha.
                if (heavy) quad(buf, mat, ringSize * 1.12F, hr, hg, hb, 0.35F); // faint outer rim for heavies
                // Flushes the notch marker, ring and rim quads in one draw with the ring texture
                // bound.
                close();
                if (sure) {
                    draw(icon, mat, iconSize, 0.45f, 0.7f, 1.0f, 0.95F);
                } else if (heavy) {
                    draw(icon, mat, iconSize, 1, 0.35f, 0.3f, 0.95F);
                } else {
                    draw(icon, mat, iconSize, 1, 1, 1, 0.9F);
                }
            } else {
                // Fade out over WindupTracker.FADE_TICKS, styled by how the windup ended.
                float fade = (elapsed - w.durationTicks) / WindupTracker.FADE_TICKS;
                // Alpha falls linearly from 1 to 0 over the fade.
                float alpha = 1.0F - fade;
                draw(SHADOW, mat, SHADOW_SIZE, 1.0F, 1.0F, 1.0F, 0.4F * alpha);
                // Any end value other than the three named ones falls through to the red burst.
                if (w.end == HitIndicatorNetwork.END_DODGED) { // white expanding flare
                    // The flare grows from the end size; halfway through the fade it is 0.42 + 0.5
                    // × 1.2 = 1.02.
                    draw(RING, mat, RING_END_SIZE + fade * 1.2F, 1.0F, 1.0F, 1.0F, alpha);
                    draw(icon, mat, iconSize, 1, 1, 1, alpha * 0.5F);
                } else if (w.end == HitIndicatorNetwork.END_PARRIED) { // blue expanding flare
                    draw(RING, mat, RING_END_SIZE + fade * 1.2F, 0.6F, 0.8F, 1.0F, alpha);
                    draw(icon, mat, iconSize, 0.8F, 0.9F, 1.0F, alpha * 0.5F);
                } else if (w.end == HitIndicatorNetwork.END_WHIFF) { // quiet gray drain
                    draw(RING, mat, RING_END_SIZE, 0.6F, 0.6F, 0.6F, alpha * 0.7F);
                    draw(icon, mat, iconSize, 0.6F, 0.6F, 0.6F, alpha * 0.7F);
                } else { // red burst, wider for heavies
                    // Heavies widen by 1.0 over the fade, others by 0.6.
                    draw(RING, mat, RING_END_SIZE + fade * (heavy ? 1.0F : 0.6F), 1.0F, 0.2F, 0.15F, alpha);
                    draw(icon, mat, iconSize, 1, 1, 1, alpha);
                }
            }
        }
        // Restores only what the setup block changed, and only if it ran.
        if (setUp) {
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Binds a texture, builds one quad and flushes it at once.
     */
    private static void draw(ResourceLocation texture, Matrix4f mat, float size, float r, float g, float b, float a) {
        quad(open(texture), mat, size, r, g, b, a);
        close();
    }

    /**
     * Binds the texture to shader slot 0 and begins a quad batch in DefaultVertexFormat.f_85819_,
     * which vertex fills with position, texture coordinate and color.
     */
    private static BufferBuilder open(ResourceLocation texture) {
        RenderSystem.setShaderTexture(0, texture);
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        return buf;
    }

    /**
     * Ends the batch begun in open and draws it; each open must be followed by close before the
     * next open.
     */
    private static void close() {
        Tesselator.m_85913_().m_85914_();
    }

    /**
     * Centers a square of full edge size on the local origin, with texture corners mapped 0 to 1.
     */
    private static void quad(BufferBuilder buf, Matrix4f mat, float size, float r, float g, float b, float a) {
        float h = size / 2.0F;
        vertex(buf, mat, -h, -h, 0, 0, r, g, b, a);
        vertex(buf, mat, -h, h, 0, 1, r, g, b, a);
        vertex(buf, mat, h, h, 1, 1, r, g, b, a);
        vertex(buf, mat, h, -h, 1, 0, r, g, b, a);
    }

    private static void vertex(BufferBuilder buf, Matrix4f mat, float x, float y, float u, float v,
                               float r, float g, float b, float a) {
        // Applies the billboard matrix to the local corner, writing the result into the shared
        // VEC, then emits position, uv and color.
        Vector4f p = mat.transform(x, y, 0.0F, 1.0F, VEC);
        buf.m_5483_(p.x(), p.y(), p.z()).m_7421_(u, v).m_85950_(r, g, b, a).m_5752_();
    }
}
