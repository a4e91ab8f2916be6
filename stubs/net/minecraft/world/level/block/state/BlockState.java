// Stand-in for Minecraft's BlockState. The stand-in world knows air and stone only.
package net.minecraft.world.level.block.state;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FluidState;

public record BlockState(ResourceLocation id, boolean solid) {
    public static final BlockState AIR = new BlockState(new ResourceLocation("minecraft", "air"), false);
    public static final BlockState STONE = new BlockState(new ResourceLocation("minecraft", "stone"), true);

    public static BlockState byId(ResourceLocation id) {
        return id.equals(AIR.id) ? AIR : id.equals(STONE.id) ? STONE : null;
    }

    public boolean m_60795_() {
        return this == AIR;
    }

    public boolean m_280555_() {
        return solid;
    }

    /** Neither block holds a fluid. */
    public FluidState m_60819_() {
        return FluidState.EMPTY;
    }
}
