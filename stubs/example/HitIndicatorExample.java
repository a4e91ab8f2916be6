// The start, standing in for the game: loads hit_indicator as Forge would, then a zombie beside a player
// in a flat world swings at it, and the server, the player's client and its frames run for 20 ticks.
package example;

import com.mojang.blaze3d.vertex.Tesselator;
import com.wellevo.hit_indicator.client.WindupTracker;
import com.wellevo.hit_indicator.hit_indicator;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModLoader;

public class HitIndicatorExample {
    public static void main(String[] args) throws Exception {
        ModLoader.load(hit_indicator.class, Path.of("."));
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level);
        server.m_6846_().placeNewPlayer(player);
        Zombie zombie = new Zombie(level);
        zombie.m_6034_(1.5, 0.0, 0.0);
        zombie.setTarget(player);
        level.m_7967_(zombie);

        Minecraft mc = Minecraft.m_91087_();
        mc.connect(player);
        ClientLevel clientLevel = mc.f_91073_;
        Zombie shown = new Zombie(clientLevel);
        shown.m_6034_(1.5, 0.0, 0.0);
        clientLevel.putNonPlayerEntity(zombie.m_19879_(), shown);

        System.out.println("zombie #" + zombie.m_19879_() + " swings at the player (health " + player.getHealth() + ")");
        System.out.println("  doHurtTarget -> " + zombie.m_7327_(player) + ", health " + player.getHealth());
        WindupTracker.Windup w = WindupTracker.active().get(zombie.m_19879_());
        System.out.println("  client windup: " + (w == null ? "none" : w.kind + ", " + w.durationTicks + " ticks"));
        printSounds(clientLevel.sounds, 0);

        List<Tesselator.Draw> draws = Tesselator.m_85913_().draws;
        float health = player.getHealth();
        for (int tick = 1; tick <= 20; tick++) {
            int sounds = clientLevel.sounds.size();
            int drawn = draws.size();
            server.tickServer();
            mc.tick();
            mc.render(1.0F);
            StringBuilder line = new StringBuilder(String.format("tick %2d:", tick));
            for (Tesselator.Draw d : draws.subList(drawn, draws.size())) {
                // The last quad of the draw: its colour, and its edge from its first vertex to its last.
                List<float[]> q = d.vertices().subList(d.vertices().size() - 4, d.vertices().size());
                float[] v = q.get(3);
                double size = Math.hypot(Math.hypot(v[0] - q.get(0)[0], v[1] - q.get(0)[1]), v[2] - q.get(0)[2]);
                line.append(String.format(" %s(%.2f %.2f %.2f a%.2f, %.2f wide)",
                        d.texture().path().replaceAll(".*/|\\.png", ""), v[5], v[6], v[7], v[8], size));
            }
            if (drawn == draws.size()) line.append(" nothing drawn");
            System.out.println(line);
            printSounds(clientLevel.sounds, sounds);
            if (player.getHealth() != health) {
                System.out.println("  the hit lands: health " + health + " -> " + player.getHealth());
                health = player.getHealth();
            }
        }
        server.stopServer();
        mc.disconnect();
    }

    private static void printSounds(List<Level.Sound> sounds, int from) {
        for (Level.Sound s : sounds.subList(from, sounds.size())) {
            System.out.printf("  sound %s volume %.2f pitch %.2f%n", s.sound().location().path(), s.volume(), s.pitch());
        }
    }
}
