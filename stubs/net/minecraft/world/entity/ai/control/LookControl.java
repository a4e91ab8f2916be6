// Stand-in for Minecraft's LookControl: where the mob wants to look.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;

public class LookControl {
    private double wantedX, wantedZ;

    public void m_24960_(Entity entity, float yawMax, float pitchMax) {
        wantedX = entity.m_20185_();
        wantedZ = entity.m_20189_();
    }

    public double getWantedX() {
        return wantedX;
    }

    public double getWantedZ() {
        return wantedZ;
    }
}
