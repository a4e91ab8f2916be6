// Stand-in for Minecraft's EntityType: a kind of entity with its size and the tags it is in.
package net.minecraft.world.entity;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<?> ZOMBIE = register("minecraft:zombie", 0.6F, 1.95F);
    public static final EntityType<?> SKELETON = register("minecraft:skeleton", 0.6F, 1.99F);
    public static final EntityType<?> PLAYER = register("minecraft:player", 0.6F, 1.8F);
    public static final EntityType<?> ARROW = register("minecraft:arrow", 0.5F, 0.5F);

    final float width;
    final float height;
    private final Set<TagKey<EntityType<?>>> tags;

    public EntityType(float width, float height, Set<TagKey<EntityType<?>>> tags) {
        this.width = width;
        this.height = height;
        this.tags = tags;
    }

    private static EntityType<?> register(String id, float width, float height) {
        // All four get no tags, so is(tag) is false, unlike the game, where skeletons and arrows
        // are tagged.
        return ForgeRegistries.ENTITY_TYPES.register(id, new EntityType<>(width, height, Set.of()));
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return tags.contains(tag);
    }
}
