// Stand-in for Blaze3D's VertexFormat.
package com.mojang.blaze3d.vertex;

public record VertexFormat(String name) {
    /**
     * This stub has only QUADS; Blaze3D also has lines and triangles.
     */
    public enum Mode { QUADS }
}
