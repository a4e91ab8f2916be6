// Stand-in for Minecraft's MeleeAttackGoal, the target of MeleeAttackGoalMixin. Mixin is not applied
// in the stand-in host; tests call the mixin's handler as Mixin would.
package net.minecraft.world.entity.ai.goal;

public class MeleeAttackGoal extends Goal {
}
