// Stand-in for Minecraft's integrated server: one flat level, its players, and a tick that posts
// Forge's ServerTickEvent around the level's tick.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList players = new PlayerList();
    private int tickCount;

    public int m_129921_() {
        return tickCount;
    }

    public PlayerList m_6846_() {
        return players;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        tickCount++;
        overworld.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /**
     * Only posts ServerStoppedEvent; the game's shutdown also saves and closes its levels and
     * posts ServerStoppingEvent first.
     */
    public void stopServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
    }
}
