// Stand-in for Minecraft's BlockStateParser: block states written as and read from their block id.
package net.minecraft.commands.arguments.blocks;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateParser {
    public static String m_116769_(BlockState state) {
        return state.id().toString();
    }

    public static BlockState read(String text) {
        ResourceLocation id = ResourceLocation.m_135820_(text);
        BlockState state = id == null ? null : BlockState.byId(id);
        if (state == null) throw new IllegalArgumentException("Unknown block: " + text);
        return state;
    }
}
