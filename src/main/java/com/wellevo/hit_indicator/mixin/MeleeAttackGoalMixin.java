/*
 * Cancels a mob's melee attack check before any of it runs, but only when the target is a server
 * player, the mod is enabled and CrowdControl reports the mob as held back.
 */
package com.wellevo.hit_indicator.mixin;

import com.wellevo.hit_indicator.HitIndicatorConfig;
import com.wellevo.hit_indicator.server.CrowdControl;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Stops {@code MeleeAttackGoal.checkAndPerformAttack} from swinging at a player while
 *  {@link com.wellevo.hit_indicator.server.CrowdControl} is holding the mob back. Gated on
 *  {@link com.wellevo.hit_indicator.HitIndicatorConfig#ENABLED}. */
@Mixin(MeleeAttackGoal.class)
public abstract class MeleeAttackGoalMixin {

    /**
     * The goal's own mob, shadowed so the injected method can pass it to CrowdControl.
     */
    @Shadow @Final protected PathfinderMob f_25540_;

    /**
     * Injected at HEAD and cancellable, so cancelling skips the whole vanilla method for that
     * call.
     */
    @Inject(method = "checkAndPerformAttack", at = @At("HEAD"), cancellable = true)
    private void hit_indicator$noSwingWhileWaiting(LivingEntity enemy, double distToEnemySqr, CallbackInfo ci) {
        // Other targets, such as mobs, or a disabled config fall through to the normal attack.
        if (!(enemy instanceof ServerPlayer) || !HitIndicatorConfig.ENABLED.get()) return;
        if (CrowdControl.holdingBack(this.f_25540_)) ci.cancel();
    }
}
