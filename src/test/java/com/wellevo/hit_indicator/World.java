package com.wellevo.hit_indicator;

import com.wellevo.hit_indicator.network.HitIndicatorNetwork.S2CWindupCancelPacket;
import com.wellevo.hit_indicator.network.HitIndicatorNetwork.S2CWindupPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;

/** The mod loaded as the example loads it, and a flat world with a player at the origin and its client. */
final class World implements AutoCloseable {
    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = server.overworld();
    final Minecraft mc = Minecraft.m_91087_();
    final ServerPlayer player;

    World() throws Exception {
        // Each World gets a fresh temporary game directory.
        this(Files.createTempDirectory("game"));
    }

    World(Path gameDir) throws Exception {
        ModLoader.load(hit_indicator.class, gameDir);
        player = player(0.0, 0.0);
        // The client plays as this player.
        mc.connect(player);
    }

    ServerPlayer player(double x, double z) {
        ServerPlayer p = new ServerPlayer(server, level);
        p.m_6034_(x, 0.0, z);
        server.m_6846_().placeNewPlayer(p);
        return p;
    }

    /** A zombie on the server targeting the player, and its copy on the client. */
    Zombie zombie(double x, double z) {
        return mob(new Zombie(level), new Zombie(mc.f_91073_), x, z);
    }

    <M extends Mob> M mob(M mob, Mob shown, double x, double z) {
        mob.m_6034_(x, 0.0, z);
        mob.setTarget(player);
        level.m_7967_(mob);
        shown.m_6034_(x, 0.0, z);
        // The client copy is stored under the server mob's id, so anything naming that id reaches
        // it.
        mc.f_91073_.putNonPlayerEntity(mob.m_19879_(), shown);
        return mob;
    }

    /** Server ticks, each followed by a client tick and a frame. */
    void tick(int ticks) {
        // Each step runs the server, then the client, then a frame, in that order.
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            mc.tick();
            mc.render(1.0F);
        }
    }

    List<S2CWindupPacket> windups(ServerPlayer p) {
        return received(p, S2CWindupPacket.class);
    }

    List<S2CWindupCancelPacket> ends(ServerPlayer p) {
        return received(p, S2CWindupCancelPacket.class);
    }

    private static <T> List<T> received(ServerPlayer p, Class<T> type) {
        // This returns only messages of the given type, in the order the client received them.
        return p.f_8906_.received.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** The server stops, the client leaves, and config set by the test returns to its defaults. */
    @Override
    public void close() {
        server.stopServer();
        mc.disconnect();
        ModLoadingContext.get().configs().forEach(c -> c.spec().load(null));
    }
}
