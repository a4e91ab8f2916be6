// Stand-in for Minecraft's ServerLevel: adding an entity posts Forge's EntityJoinLevelEvent, a tick
// advances game time and ticks the entities, and the particles sent are recorded.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    public record Particles(ParticleOptions options, double x, double y, double z, int count,
                            double dx, double dy, double dz, double speed) {}

    private final MinecraftServer server;
    public final List<Particles> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public boolean m_5776_() {
        return false;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false))) return false;
        return super.m_7967_(entity);
    }

    public int m_8767_(ParticleOptions options, double x, double y, double z, int count,
                       double dx, double dy, double dz, double speed) {
        particles.add(new Particles(options, x, y, z, count, dx, dy, dz, speed));
        // Always 1 here, whether or not anyone sees it; the real sendParticles returns how many
        // players it reached.
        return 1;
    }

    public void tick() {
        gameTime++;
        tickEntities();
    }
}
