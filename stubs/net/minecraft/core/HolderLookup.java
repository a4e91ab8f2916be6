// Stand-in for Minecraft's HolderLookup: finds a registry's entry by id.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface HolderLookup<T> {
    Optional<T> find(ResourceLocation id);
}
