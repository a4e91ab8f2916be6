// Stand-in for Minecraft's Goal, for its control flags.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public enum Flag { MOVE, LOOK }
}
