package com.wellevo.hit_indicator.api;

import com.wellevo.hit_indicator.server.AttackInterceptor;

import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Public entry points for the windup/parry telegraph. Every call delegates
 * to {@link AttackInterceptor}.
 */
public final class HitIndicatorApi {
    /**
     * Static entry points only; the class is never instantiated.
     */
    private HitIndicatorApi() {}

    /** Entity tag name marking a mob as uncrowded. */
    public static final String UNCROWDED_TAG = "hit_indicator.uncrowded";

    /**
     * Heavy attack kinds passed to strike and reported to HeavyListener callbacks.
     */
    public enum HeavyKind {
        LUNGE, SLAM,
        /** Heavy attack that cannot be dodged. */
        SURE_HIT;

        /** True only for attacks the dodge mechanic must never be able to evade. */
        public boolean ignoresDodge() {
            // LUNGE and SLAM both return false, so any kind added later stays dodgeable unless it
            // is listed here.
            return this == SURE_HIT;
        }
    }

    /** Outcome callbacks for heavy attacks; every method is optional. */
    public interface HeavyListener {
        /**
         * onHitMissed carries no HeavyKind, unlike the three heavy outcomes.
         */
        default void onHeavyLanded(LivingEntity attacker, ServerPlayer victim, HeavyKind kind) {}
        default void onHeavyDodged(LivingEntity attacker, ServerPlayer victim, HeavyKind kind) {}
        default void onHeavyParried(LivingEntity attacker, ServerPlayer victim, HeavyKind kind) {}
        default void onHitMissed(LivingEntity attacker, ServerPlayer victim) {}
    }

    /** Is this mob currently winding up an attack? */
    public static boolean isWindingUp(LivingEntity attacker) {
        return AttackInterceptor.isWindingUp(attacker);
    }

    /** Ticks left until a winding-up mob swings. */
    public static int getWindupTicksLeft(LivingEntity attacker) {
        return AttackInterceptor.getWindupTicksLeft(attacker);
    }

    /** The kind of the heavy attack this mob is currently winding up, if any. */
    public static HeavyKind getPendingHeavy(LivingEntity attacker) {
        return AttackInterceptor.getPendingHeavy(attacker);
    }

    /** Interrupt the windup: cancels the queued attack and ends the telegraph. */
    public static boolean cancelPendingHit(LivingEntity attacker) {
        return AttackInterceptor.cancelPendingHit(attacker);
    }

    /**
     * Starts a telegraphed attack of {@code attacker} on {@code target}.
     *
     * @param heavy       the heavy kind, or null for a normal attack
     * @param windupTicks windup length for the telegraph
     */
    public static boolean strike(LivingEntity attacker, ServerPlayer target, DamageSource source, float amount, HeavyKind heavy, int windupTicks) {
        return AttackInterceptor.strike(attacker, target, source, amount, heavy, windupTicks);
    }

    /** Hooks the dodge check: true if the player is currently dodging. */
    public static void setDodgeCheck(Predicate<ServerPlayer> check) {
        AttackInterceptor.setDodgeCheck(check);
    }

    /** Hooks the lag-compensation wait used for heavy windups. */
    public static void setLagWait(BiPredicate<ServerPlayer, Long> wait) {
        AttackInterceptor.setLagWait(wait);
    }

    /** The land tick of the heavy attack currently being delivered to {@code victim}. */
    public static long getDeliveringLandTick(ServerPlayer victim) {
        return AttackInterceptor.getDeliveringLandTick(victim);
    }

    /** The heavy kind currently being delivered to {@code victim}. */
    public static HeavyKind getDeliveringHeavy(ServerPlayer victim) {
        return AttackInterceptor.getDeliveringHeavy(victim);
    }

    /**
     * Listeners are handed straight to AttackInterceptor; when and in what order they are called
     * is decided there.
     */
    public static void addHeavyListener(HeavyListener listener) {
        AttackInterceptor.addHeavyListener(listener);
    }

    /** Whether the mob is currently held. */
    public static boolean isHeld(LivingEntity mob) {
        return AttackInterceptor.isHeld(mob);
    }

    /**
     * Overload without an early-wake count; how it differs from the three-argument form is decided
     * by AttackInterceptor.
     */
    public static void hold(LivingEntity mob, int ticks) {
        AttackInterceptor.hold(mob, ticks);
    }

    /** Hold the mob for {@code ticks}, with {@code earlyWakeTicks} of them free. */
    public static void hold(LivingEntity mob, int ticks, int earlyWakeTicks) {
        AttackInterceptor.hold(mob, ticks, earlyWakeTicks);
    }
}
