// Stand-in for Minecraft's Level: a flat world (stone below FLOOR_Y, air above) holding entities by id,
// with its game time and a record of the sounds played in it.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    public static final double FLOOR_Y = 0.0;

    public record Sound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    public final List<Sound> sounds = new ArrayList<>();
    protected long gameTime;

    public long m_46467_() {
        return gameTime;
    }

    public abstract boolean m_5776_();

    public abstract MinecraftServer m_7654_();

    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && e.m_20191_().intersects(box) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    public BlockState m_8055_(BlockPos pos) {
        return pos.m_123342_() < FLOOR_Y ? BlockState.STONE : BlockState.AIR;
    }

    public RegistryAccess m_9598_() {
        return RegistryAccess.BUILTIN;
    }

    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
        // The except player is ignored and every call is kept in sounds. Minecraft instead sends
        // the sound to nearby players other than that one.
        sounds.add(new Sound(x, y, z, sound, source, volume, pitch));
    }

    public boolean m_7967_(Entity entity) {
        // This always reports success, and an entity whose id is already present replaces the old
        // one. Minecraft refuses an entity it already holds and returns false.
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    /** Ticks every entity, then forgets the removed ones. */
    protected void tickEntities() {
        for (Entity e : List.copyOf(entities.values())) {
            if (!e.m_213877_()) e.tick();
        }
        entities.values().removeIf(Entity::m_213877_);
    }
}
