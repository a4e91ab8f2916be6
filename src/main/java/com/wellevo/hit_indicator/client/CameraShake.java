package com.wellevo.hit_indicator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Brief first-person camera jolt. Pitch/yaw/roll sines with a quadratic
 * decay; the countdown is skipped while the game is paused.
 */
@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "hit_indicator", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CameraShake {
    private static int ticksLeft;
    private static int total;
    private static float strength;
    private static float phase; // random per shake, so hits don't look scripted

    /** Strongest shake wins while a weaker one plays; degrees ≤ 0 is ignored. */
    public static void start(float degrees, int ticks) {
        if (degrees <= 0 || ticks <= 0) {
            return;
        }
        // Only a strictly weaker request is dropped; an equal or stronger one replaces the running
        // shake and restarts its full duration.
        if (ticksLeft > 0 && degrees < strength) {
            return;
        }
        strength = degrees;
        ticksLeft = ticks;
        total = ticks;
        phase = (float) (Math.random() * Math.PI * 2.0);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Counting down only in the END phase keeps the decrement to once per client tick.
        if (event.phase != TickEvent.Phase.END || ticksLeft <= 0) {
            return;
        }
        if (Minecraft.m_91087_().m_91104_()) {
            return; // paused; hold the shake
        }
        ticksLeft--;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (ticksLeft <= 0) {
            return;
        }
        // total is never zero here, because start rejects ticks ≤ 0. Example: total 10, ticksLeft
        // 5, partial 0.5 gives remaining 0.45 and amp = strength × 0.2025.
        float remaining = (ticksLeft - (float) event.getPartialTick()) / total;
        float amp = strength * remaining * remaining; // ease-out decay
        float time = (total - ticksLeft) + (float) event.getPartialTick();
        // The three axes use different rates, so their peaks do not coincide.
        event.setPitch(event.getPitch() + amp * Mth.m_14031_(time * 2.9F + phase));
        event.setYaw(event.getYaw() + amp * Mth.m_14089_(time * 3.7F + phase));
        event.setRoll(event.getRoll() + amp * 0.5F * Mth.m_14031_(time * 2.3F - phase));
    }
}
