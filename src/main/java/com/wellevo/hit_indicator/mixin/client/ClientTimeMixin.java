package com.wellevo.hit_indicator.mixin.client;

import com.wellevo.hit_indicator.client.ServerClock;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Anchors the client {@link ServerClock} to the server's game time every time a {@link ClientboundSetTimePacket}
 *  arrives. */
@Mixin(ClientPacketListener.class)
public abstract class ClientTimeMixin {

    /**
     * Injecting at TAIL anchors the clock only after the packet's own handling has run.
     */
    @Inject(method = "handleSetTime", at = @At("TAIL"))
    private void hit_indicator$anchorClock(ClientboundSetTimePacket packet, CallbackInfo ci) {
        // Each packet re-anchors the clock, so the view tick can jump in either direction between
        // ticks.
        ServerClock.onServerTime(packet.m_133358_());
    }
}
