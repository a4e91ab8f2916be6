// Stand-in for Forge's registry: values by id, and the id of a value.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements HolderLookup<V> {
    private final Map<ResourceLocation, V> byId = new HashMap<>();
    private final Map<V, ResourceLocation> ids = new IdentityHashMap<>();

    public <T extends V> T register(String id, T value) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        // A repeated id silently replaces the value here, where Forge's registry rejects a
        // duplicate name.
        byId.put(rl, value);
        ids.put(value, rl);
        return value;
    }

    /** Null when nothing is registered under the id. */
    public V getValue(ResourceLocation id) {
        return byId.get(id);
    }

    public ResourceLocation getKey(V value) {
        return ids.get(value);
    }

    @Override
    public Optional<V> find(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }
}
