// Stand-in for Minecraft's Brain: the memories a brain-driven mob registers, and their values (memories
// do not expire in the stand-in). Goal-driven mobs such as zombies register none.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

public class Brain<E> {
    private final Set<MemoryModuleType<?>> registered;
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    public Brain(Set<MemoryModuleType<?>> registered) {
        this.registered = registered;
    }

    public boolean m_21876_(MemoryModuleType<?> type, MemoryStatus status) {
        return registered.contains(type);
    }

    public <U> void m_21882_(MemoryModuleType<U> type, U value, long ttl) {
        if (!registered.contains(type)) return;
        memories.put(type, value);
    }

    public void m_21936_(MemoryModuleType<?> type) {
        memories.remove(type);
    }
}
