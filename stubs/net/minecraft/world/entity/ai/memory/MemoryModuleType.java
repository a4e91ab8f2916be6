// Stand-in for Minecraft's MemoryModuleType: the kind of a brain memory.
package net.minecraft.world.entity.ai.memory;

public record MemoryModuleType<U>(String id) {
    public static final MemoryModuleType<Boolean> f_26373_ = new MemoryModuleType<>("attack_cooling_down");
}
