/*
 * Checks the client's estimate of the server tick. A time packet handled through ClientTimeMixin
 * anchors it until cleared, and between stamps the view advances at the measured tick length
 * without going back or too far ahead.
 */
package com.wellevo.hit_indicator.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.wellevo.hit_indicator.mixin.client.ClientTimeMixin;

import java.lang.reflect.Method;

import net.minecraft.network.protocol.game.ClientboundSetTimePacket;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class ServerClockTest {
    /**
     * Nanoseconds per millisecond, since sample and view take times in nanoseconds.
     */
    private static final long MS = 1_000_000L;

    @Test
    void aTimePacketHandledThroughTheMixinAnchorsTheClock() throws Exception {
        Method handler = ClientTimeMixin.class.getDeclaredMethod("hit_indicator$anchorClock",
                ClientboundSetTimePacket.class, CallbackInfo.class);
        handler.setAccessible(true);
        handler.invoke(new ClientTimeMixin() {}, new ClientboundSetTimePacket(500L), new CallbackInfo("handleSetTime", false));
        assertEquals(500.0, ServerClock.viewTick(-1.0), 0.5);
        ServerClock.clear();
        // After clear, viewTick returns the fallback it was given.
        assertEquals(-1.0, ServerClock.viewTick(-1.0));
    }

    @Test
    void betweenStampsTheViewRunsOnAtTheMeasuredTickLengthNeverBackNorTooFar() {
        ServerClock clock = new ServerClock();
        clock.sample(100, 0);
        clock.sample(110, 1000 * MS);
        assertEquals(65.0, clock.msPerTick(), 1.0E-9);
        // 130 ms after the second stamp, at 65 ms a tick, is 2 ticks, so the view is 110 + 2 =
        // 112.
        assertEquals(112.0, clock.view(1130 * MS, 0.0), 1.0E-9);
        // This earlier time alone would give 111, but the view never drops below the 112 already
        // shown.
        assertEquals(112.0, clock.view(1065 * MS, 0.0), 1.0E-9);
        assertEquals(110.0 + ServerClock.MAX_EXTRAPOLATION_TICKS, clock.view(60_000 * MS, 0.0), 1.0E-9);
    }
}
