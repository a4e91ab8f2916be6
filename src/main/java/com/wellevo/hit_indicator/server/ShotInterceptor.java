package com.wellevo.hit_indicator.server;

import com.wellevo.hit_indicator.HitIndicatorConfig;
import com.wellevo.hit_indicator.network.HitIndicatorNetwork;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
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
        final Projectile projectile;
        final Mob shooter;
        final ServerPlayer victim;
        int ticksLeft;

        PendingShot(Projectile projectile,
                    Mob shooter,
                    ServerPlayer victim,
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
    private static final Set<Projectile>
            RELEASING = new HashSet<>();

    /**
     * Highest priority so the join is cancelled before other listeners handle the projectile.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // Projectiles loaded from disk are not fresh shots.
        if (event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof Projectile proj)) return;

        // Re-firing a held projectile raises this event again; without this check it would be held
        // forever.
        if (!RELEASING.isEmpty() && RELEASING.contains(proj)) return;
        if (!HitIndicatorConfig.ENABLED.get() || !HitIndicatorConfig.RANGED_ENABLED.get()) return;

        if (!(proj.m_19749_() instanceof Mob shooter)) return;
        if (!(shooter.m_5448_() instanceof ServerPlayer victim)) return;
        if (victim.m_7500_() || victim.m_5833_() || victim.m_21224_()) return;
        if (AttackInterceptor.isExcluded(shooter)) return;

        event.setCanceled(true);

        int shooterId = shooter.m_19879_();
        // A shooter already holding a shot has this new projectile cancelled and dropped, not
        // queued.
        if (PENDING_SHOTS.containsKey(shooterId)) return;

        int windupTicks = HitIndicatorConfig.RANGED_WINDUP_TICKS.get();
        PENDING_SHOTS.put(shooterId, new PendingShot(proj, shooter, victim, windupTicks));
        HitIndicatorNetwork.sendWindup(victim, shooterId, windupTicks, true);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (PENDING_SHOTS.isEmpty()) return;

        Iterator<PendingShot> it = PENDING_SHOTS.values().iterator();
        while (it.hasNext()) {
            PendingShot shot = it.next();

            if (!shot.shooter.m_6084_() || shot.victim.m_213877_() || shot.victim.m_21224_()
                    || shot.shooter.m_9236_() != shot.victim.m_9236_()) {
                it.remove();
                // The victim's cue is cancelled and the held projectile is never spawned.
                AttackInterceptor.sendCancel(shot.victim, shot.shooter.m_19879_());
                continue;
            }

            // Runs every tick of the windup so the shooter stays frozen until release.
            AttackInterceptor.holdInPlace(shot.shooter);

            shot.ticksLeft--;
            // With a windup of N, the shot is released on the Nth tick end after interception.
            if (shot.ticksLeft <= 0) {
                it.remove();
                release(shot);
            }
        }
    }

    // Re-fire: relocate to the current shooter position and re-aim at the victim's current
    // position.
    private static void release(PendingShot shot) {
        Projectile proj = shot.projectile;
        Mob shooter = shot.shooter;

        // The original speed is kept so the re-fired shot travels as fast as it was first fired.
        double speed = proj.m_20184_().m_82553_();

        // Spawns 0.1 below m_20188_() at the shooter's current position, not where it first fired.
        proj.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());

        // Near-still projectiles are only moved, not re-aimed.
        if (speed > 0.05) {
            double tx = shot.victim.m_20185_() - proj.m_20185_();
            // A third of the way up the victim's height.
            double ty = shot.victim.m_20227_(0.3333) - proj.m_20186_();
            double tz = shot.victim.m_20189_() - proj.m_20189_();

            if (proj instanceof AbstractArrow
                    || proj instanceof ThrowableProjectile) {
                // Aims higher in proportion to horizontal distance: 10 blocks adds 2 to the
                // vertical aim.
                ty += Math.sqrt(tx * tx + tz * tz) * 0.2;
            }

            // Same speed as originally fired, inaccuracy 1.0.
            proj.m_6686_(tx, ty, tz, (float) speed, 1.0f);
        }

        RELEASING.add(proj);
        // The join event fires inside the add call, so the projectile needs to be in the set only
        // for its duration; finally keeps it from staying there if adding throws.
        try {
            // The shooter's level is always a ServerLevel here.
            ((ServerLevel) shooter.m_9236_()).m_7967_(proj);
        } finally {
            RELEASING.remove(proj);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Static state outlives a server, so held shots must not carry into the next one.
        PENDING_SHOTS.clear();
        RELEASING.clear();
    }

    public static boolean isWindingUp(int shooterId) {
        // Keyed by shooter entity id.
        return PENDING_SHOTS.containsKey(shooterId);
    }
}
