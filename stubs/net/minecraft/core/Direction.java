// Stand-in for Minecraft's Direction, with its block step.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0);

    final int dx, dy, dz;

    Direction(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }
}
