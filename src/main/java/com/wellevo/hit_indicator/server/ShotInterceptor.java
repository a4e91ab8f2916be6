package com.wellevo.hit_indicator.server;

import com.wellevo.hit_indicator.HitIndicatorConfig;
import com.wellevo.hit_indicator.network.HitIndicatorNetwork;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Holds back projectiles that mobs fire at players for the windup duration before spawning them.
 * Projectiles whose owner is not a Mob join immediately and are not intercepted.
 *
 * Tracks shooters via {@link #PENDING_SHOTS} so the per-tick holdInPlace loop can freeze any
 * shooter still winding up. The interceptor cancels entity joins while windups are open and
 * re-spawns the projectile when the windup expires.
 */
public class ShotInterceptor {

    private static class PendingShot {
        final net.minecraft.world.entity.projectile.Projectile projectile;
        final net.minecraft.world.entity.Mob shooter;
        final net.minecraft.server.level.ServerPlayer victim;
        int ticksLeft;

        PendingShot(net.minecraft.world.entity.projectile.Projectile projectile,
                    net.minecraft.world.entity.Mob shooter,
                    net.minecraft.server.level.ServerPlayer victim,
                    int ticksLeft) {
            this.projectile = projectile;
            this.shooter = shooter;
            this.victim = victim;
            this.ticksLeft = ticksLeft;
        }
    }

    // shooter entity id -> held shot
    private static final Int2ObjectMap<PendingShot> PENDING_SHOTS = new Int2ObjectOpenHashMap<>();
    /** Projectiles we re-fired intentionally — never intercept these. */
    private static final java.util.Set<net.minecraft.world.entity.projectile.Projectile>
            RELEASING = new java.util.HashSet<>();

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoin(net.minecraftforge.event.entity.EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // Projectiles loaded from disk are not fresh shots.
        if (event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof net.minecraft.world.entity.projectile.Projectile proj)) return;

        if (!RELEASING.isEmpty() && RELEASING.contains(proj)) return;
        if (!HitIndicatorConfig.ENABLED.get() || !HitIndicatorConfig.RANGED_ENABLED.get()) return;

        if (!(proj.m_19749_() instanceof net.minecraft.world.entity.Mob shooter)) return;
        if (!(shooter.m_5448_() instanceof net.minecraft.server.level.ServerPlayer victim)) return;
        if (victim.m_7500_() || victim.m_5833_() || victim.m_21224_()) return;
        if (AttackInterceptor.isExcluded(shooter)) return;

        event.setCanceled(true);

        int shooterId = shooter.m_19879_();
        if (PENDING_SHOTS.containsKey(shooterId)) return;

        int windupTicks = HitIndicatorConfig.RANGED_WINDUP_TICKS.get();
        PENDING_SHOTS.put(shooterId, new PendingShot(proj, shooter, victim, windupTicks));
        HitIndicatorNetwork.sendWindup(victim, shooterId, windupTicks, true);
    }

    @SubscribeEvent
    public static void onServerTick(net.minecraftforge.event.TickEvent.ServerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        if (PENDING_SHOTS.isEmpty()) return;

        java.util.Iterator<PendingShot> it = PENDING_SHOTS.values().iterator();
        while (it.hasNext()) {
            PendingShot shot = it.next();

            if (!shot.shooter.m_6084_() || shot.victim.m_213877_() || shot.victim.m_21224_()
                    || shot.shooter.m_9236_() != shot.victim.m_9236_()) {
                it.remove();
                AttackInterceptor.sendCancel(shot.victim, shot.shooter.m_19879_());
                continue;
            }

            AttackInterceptor.holdInPlace(shot.shooter);

            shot.ticksLeft--;
            if (shot.ticksLeft <= 0) {
                it.remove();
                release(shot);
            }
        }
    }

    // Re-fire: relocate to the current shooter position and re-aim at the victim's current
    // position.
    private static void release(PendingShot shot) {
        net.minecraft.world.entity.projectile.Projectile proj = shot.projectile;
        net.minecraft.world.entity.Mob shooter = shot.shooter;

        double speed = proj.m_20184_().m_82553_();

        proj.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());

        if (speed > 0.05) {
            double tx = shot.victim.m_20185_() - proj.m_20185_();
            // A third of the way up the victim's height.
            double ty = shot.victim.m_20227_(0.3333) - proj.m_20186_();
            double tz = shot.victim.m_20189_() - proj.m_20189_();

            if (proj instanceof net.minecraft.world.entity.projectile.AbstractArrow
                    || proj instanceof net.minecraft.world.entity.projectile.ThrowableProjectile) {
                ty += Math.sqrt(tx * tx + tz * tz) * 0.2;
            }

            // Same speed as originally fired, inaccuracy 1.0.
            proj.m_6686_(tx, ty, tz, (float) speed, 1.0f);
        }

        RELEASING.add(proj);
        try {
            // The shooter's level is always a ServerLevel here.
            ((net.minecraft.server.level.ServerLevel) shooter.m_9236_()).m_7967_(proj);
        } finally {
            RELEASING.remove(proj);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(net.minecraftforge.event.server.ServerStoppedEvent event) {
        PENDING_SHOTS.clear();
        RELEASING.clear();
    }

    public static boolean isWindingUp(int shooterId) {
        return PENDING_SHOTS.containsKey(shooterId);
    }
}
