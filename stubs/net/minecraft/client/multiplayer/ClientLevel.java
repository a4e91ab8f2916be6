// Stand-in for Minecraft's ClientLevel: the client's copies of entities under the server's ids, its
// own game time, and the sounds played locally.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(long gameTime) {
        this.gameTime = gameTime;
    }

    @Override
    public boolean m_5776_() {
        return true;
    }

    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    public void putNonPlayerEntity(int id, Entity entity) {
        entity.setId(id);
        m_7967_(entity);
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
                        float pitch, boolean distanceDelay) {
        sounds.add(new Sound(x, y, z, sound, source, volume, pitch));
    }

    public void tick() {
        tickEntities();
        gameTime++;
    }
}
