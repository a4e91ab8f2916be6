// Stand-in for Minecraft's RegistryAccess: the lookup of a registry by its key.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.ForgeRegistries;

public class RegistryAccess {
    public static final RegistryAccess BUILTIN = new RegistryAccess();

    @SuppressWarnings("unchecked")
    public <T> HolderLookup<T> m_255025_(ResourceKey<? extends Registry<? extends T>> key) {
        return (HolderLookup<T>) ForgeRegistries.byKey(key);
    }
}
