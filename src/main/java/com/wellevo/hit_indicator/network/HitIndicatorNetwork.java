/*
 * Defines the Forge channel that carries windup cues from the server to one victim's client, along
 * with its two messages. Server code calls sendWindup or sendWindupEnd, which build a record that
 * the channel encodes for that player alone. On the client, the matching handler queues work on
 * the main thread that starts or ends the cue in WindupTracker. Both version predicates demand an
 * exact match, so only peers reporting the same protocol string can connect.
 */
package com.wellevo.hit_indicator.network;

import com.wellevo.hit_indicator.client.WindupTracker;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class HitIndicatorNetwork {
    /**
     * Any change to a packet's field order or widths needs a new value here, since both sides must
     * report identical strings.
     */
    private static final String PROTOCOL_VERSION = "4";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath("hit_indicator", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    public static void register() {
        // Discriminators 0 and 1 identify the packet types on the wire, so they must stay distinct
        // and unchanged between server and client.
        CHANNEL.messageBuilder(S2CWindupPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .decoder(S2CWindupPacket::new)
                .encoder(S2CWindupPacket::toBytes)
                .consumerMainThread(S2CWindupPacket::handle)
                .add();
        CHANNEL.messageBuilder(S2CWindupCancelPacket.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .decoder(S2CWindupCancelPacket::new)
                .encoder(S2CWindupCancelPacket::toBytes)
                .consumerMainThread(S2CWindupCancelPacket::handle)
                .add();
    }

    /** Attack kind sent with a windup. */
    public static final int KIND_MELEE = 0;
    public static final int KIND_RANGED = 1;
    public static final int KIND_LUNGE = 2;
    public static final int KIND_SLAM = 3;
    public static final int KIND_SURE = 4;

    /** The ids ride as VarInts. */
    public record S2CWindupPacket(int attackerId, int windupTicks, int kind, int moveTicks, long landTick) {
        public S2CWindupPacket(FriendlyByteBuf buf) {
            // Reads fields in exactly the order toBytes writes them: two ids, two bytes, then the
            // long land tick.
            this(buf.m_130242_(), buf.m_130242_(), buf.readByte(), buf.readByte(), buf.m_130258_());
        }
        public void toBytes(FriendlyByteBuf buf) {
            buf.m_130130_(attackerId); buf.m_130130_(windupTicks);
            // kind and moveTicks travel as one signed byte each, so they must stay within -128 to
            // 127 to survive the round trip.
            buf.writeByte(kind); buf.writeByte(moveTicks);
            buf.m_130103_(landTick);
        }
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            // The double supplier keeps the client-only WindupTracker from being touched on a
            // dedicated server, and the queued work runs on the main thread rather than the
            // network thread.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> WindupTracker.start(attackerId, windupTicks, kind, moveTicks, landTick)));
            context.setPacketHandled(true);
        }
    }

    /** Why a windup cue is called off. */
    public static final int END_VANISH = 0;
    public static final int END_DODGED = 1;
    public static final int END_WHIFF = 2;
    public static final int END_PARRIED = 3;

    public record S2CWindupCancelPacket(int attackerId, int reason) {
        public S2CWindupCancelPacket(FriendlyByteBuf buf) { this(buf.m_130242_(), buf.readByte()); }
        public void toBytes(FriendlyByteBuf buf) { buf.m_130130_(attackerId); buf.writeByte(reason); }
        public void handle(Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> WindupTracker.end(attackerId, reason)));
            context.setPacketHandled(true);
        }
    }

    private static void send(ServerPlayer victim, Object pkt) {
        // The PLAYER target delivers the packet to this victim's connection only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> victim), pkt);
    }

    public static void sendWindup(ServerPlayer victim, int attackerId, int windupTicks, boolean ranged) {
        // Maps ranged to KIND_RANGED and otherwise to KIND_MELEE, with no move phase.
        sendWindup(victim, attackerId, windupTicks, ranged ? KIND_RANGED : KIND_MELEE, 0);
    }

    public static void sendWindup(ServerPlayer victim, int attackerId, int windupTicks, int kind, int moveTicks) {
        send(victim, new S2CWindupPacket(attackerId, windupTicks, kind, moveTicks,
                landTick(victim, windupTicks)));
    }

    /**
     * The game tick on which a windup started now lands.
     */
    public static long landTick(ServerPlayer victim, int windupTicks) {
        // Counts the current tick as the first tick of the windup, so at level time 1000 a 20-tick
        // windup lands on tick 1019.
        return victim.m_9236_().m_46467_() + windupTicks - 1;
    }

    public static void sendWindupCancel(ServerPlayer victim, int attackerId) {
        // A plain cancel is an end with the vanish reason.
        sendWindupEnd(victim, attackerId, END_VANISH);
    }

    public static void sendWindupEnd(ServerPlayer victim, int attackerId, int reason) {
        send(victim, new S2CWindupCancelPacket(attackerId, reason));
    }
}
