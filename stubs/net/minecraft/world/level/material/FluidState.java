// Stand-in for Minecraft's FluidState; the stand-in world has no fluids.
package net.minecraft.world.level.material;

public record FluidState(boolean empty) {
    public static final FluidState EMPTY = new FluidState(true);

    public boolean m_76178_() {
        return empty;
    }
}
