// Stand-in for Minecraft's GameRenderer: the shader the indicator draws with.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");

    /**
     * This stub never returns null; Minecraft's returns null until shaders load.
     */
    public static ShaderInstance m_172820_() {
        return POSITION_TEX_COLOR;
    }
}
