// Stand-in for Blaze3D's BufferBuilder: collects the vertices of one draw.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder {
    /** x, y, z, u, v, r, g, b, a */
    List<float[]> vertices;
    private final float[] current = new float[9];

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        vertices = new ArrayList<>();
    }

    public BufferBuilder m_5483_(double x, double y, double z) {
        current[0] = (float) x;
        current[1] = (float) y;
        current[2] = (float) z;
        return this;
    }

    public BufferBuilder m_7421_(float u, float v) {
        current[3] = u;
        current[4] = v;
        return this;
    }

    public BufferBuilder m_85950_(float r, float g, float b, float a) {
        current[5] = r;
        current[6] = g;
        current[7] = b;
        current[8] = a;
        return this;
    }

    public void m_5752_() {
        vertices.add(current.clone());
    }
}
