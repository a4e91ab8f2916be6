// Stand-in for Minecraft's GoalSelector: which goal flags are disabled. The stand-in's mobs run no goals.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public class GoalSelector {
    private final EnumSet<Goal.Flag> disabled = EnumSet.noneOf(Goal.Flag.class);

    public void m_25355_(Goal.Flag flag) {
        disabled.add(flag);
    }

    public void m_25374_(Goal.Flag flag) {
        disabled.remove(flag);
    }

    public boolean isDisabled(Goal.Flag flag) {
        return disabled.contains(flag);
    }
}
