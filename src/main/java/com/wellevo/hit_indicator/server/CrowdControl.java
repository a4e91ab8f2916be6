package com.wellevo.hit_indicator.server;

import com.wellevo.hit_indicator.HitIndicatorConfig;
import com.wellevo.hit_indicator.api.HitIndicatorApi;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;

/**
 * Adaptive crowd control.
 *
 * Caps how many mobs may attack a player at once. Mobs without a turn hold at a standoff
 * distance until they are granted one; grants to the same player are spaced apart, and after
 * its attack resolves a mob rests (and backs off) for a configurable period before it may be
 * granted again.
 */
public final class CrowdControl {

    /** Mob types that are always exempt from the crowd-control cap, regardless of config. */
    private static final TagKey<EntityType<?>> UNCROWDED =
            TagKey.m_203882_(Registries.f_256939_,
                    new ResourceLocation("hit_indicator", "uncrowded"));

    /**
     * What the crowd layer remembers about one mob.
     */
    private static final class Member {
        /**
         * The Mob object is kept alongside its id so a reused id is never mistaken for the same
         * mob.
         */
        final Mob mob;
        /** Last time the mob was seen by a scan or asked to attack. */
        long seen;
        /** The mob may not be granted a turn until this. */
        long restUntil;
        /** Until when it eases off to standoff distance rather than standing still at the edge. */
        long retreatUntil;
        /**
         * When it was granted an attack, or 0.
         */
        long grantedAt;
        /**
         * Squared distance to the target, used to break ties in the turn order.
         */
        double distance;
        /** Already holding at standoff distance — guards the flag writes and the one navigation call. */
        boolean waiting;
        /** Set once the mob has asked for a melee attack. */
        boolean melee;

        Member(Mob mob) {
            this.mob = mob;
        }
    }

    /**
     * Static state only; not instantiable.
     */
    private CrowdControl() {}

    // entity id -> the crowd's record of that mob
    private static final Int2ObjectMap<Member> MEMBERS =
            new Int2ObjectOpenHashMap<>();

    // per-target timestamp of the most recent grant ever handed out
    private static final Map<UUID, Long> LAST_GRANT =
            new HashMap<>();

    // working scratch reused across ticks — the tracked mobs grouped by their target
    private static final Map<ServerPlayer, List<Member>> QUEUES =
            new HashMap<>();

    /**
     * Earliest out of rest first, then nearest; squared distance sorts the same as distance.
     */
    private static final Comparator<Member> TURN_ORDER =
            Comparator.<Member>comparingLong(m -> m.restUntil)
                    .thenComparingDouble(m -> m.distance);

    private static final int SCAN_PERIOD = 5;
    private static final double RETREAT_SPEED = 0.08;

    /**
     * Whether a mob is a candidate for crowd control at all.
     */
    static boolean managed(LivingEntity attacker) {
        // Checked on every call, so turning the feature off takes effect at once.
        if (!HitIndicatorConfig.CROWD_ENABLED.get()) return false;
        if (!(attacker instanceof Mob mob)
                || mob.m_21525_()
                || mob.m_21133_(Attributes.f_22279_) <= 0
                || mob.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)
                || mob.m_6095_().m_204039_(UNCROWDED)
                || mob.m_19880_().contains(HitIndicatorApi.UNCROWDED_TAG)
                || AttackInterceptor.isExcluded(mob)) {
            return false;
        }
        return true;
    }

    private static boolean meleeType(Mob mob) {
        return mob instanceof Enemy
                && !(mob instanceof RangedAttackMob);
    }

    private static Member member(Mob mob) {
        Member m = MEMBERS.get(mob.m_19879_());
        // A record whose mob is a different object than the one asking is replaced, so stale
        // timers never carry over to a new entity.
        if (m == null || m.mob != mob) {
            m = new Member(mob);
            MEMBERS.put(mob.m_19879_(), m);
        }
        return m;
    }

    /**
     * Whether a melee attack on the victim should be refused for now. {@code engaged} is the number
     * of attacks already committed against the victim; a turn is granted only while those plus the
     * granted mobs still approaching stay under the cap, and only once grants are spaced apart.
     */
    static boolean refuse(LivingEntity attacker,
                          ServerPlayer victim, int engaged) {
        if (!managed(attacker)) return false;
        long now = victim.f_8924_.m_129921_();
        Member m = member((Mob) attacker);
        m.seen = now;
        m.melee = true;
        // Zero means no open grant; a mob that already holds a turn is never refused.
        if (m.grantedAt > 0) return false;
        // Waiting or resting mobs are refused before any grant is considered.
        if (m.waiting || m.restUntil > now) return true;
        int spacing = HitIndicatorConfig.CROWD_SPACING_TICKS.get();
        Long lastGrant = LAST_GRANT.get(victim.m_20148_());
        // Grants to one player are at least spacing ticks apart: with spacing 20 and a last grant
        // at tick 100, tick 115 is refused and tick 120 may be granted.
        boolean globalClear = lastGrant == null || now - lastGrant >= spacing;
        // Granted mobs still walking in count against the cap, not only attacks already committed.
        if (globalClear && engaged + approaching(victim) < HitIndicatorConfig.CROWD_MAX_ATTACKERS.get()) {
            grant(m, victim, now);
            return false;
        }
        // A refused mob is not reconsidered until spacing ticks have passed.
        m.restUntil = now + spacing;
        return true;
    }

    /**
     * Whether a mob should hold back from attacking right now.
     */
    public static boolean holdingBack(Mob mob) {
        // A mob holding a turn is held back only by the attack interceptor, never by the crowd
        // layer.
        if (!managed(mob)) return AttackInterceptor.isHeld(mob);
        Member m = MEMBERS.get(mob.m_19879_());
        if (m == null || m.mob != mob || m.grantedAt > 0) {
            return AttackInterceptor.isHeld(mob);
        }
        return m.waiting
                || m.restUntil > mob.m_9236_().m_7654_().m_129921_()
                || AttackInterceptor.isHeld(mob);
    }

    /**
     * An attack has just resolved. The mob rests and stands off for the configured rest window
     * before it can re-enter the swarm.
     */
    static void resolved(LivingEntity attacker, long now) {
        Member m = MEMBERS.get(attacker.m_19879_());
        if (m == null || m.mob != attacker) return;
        m.grantedAt = 0;
        m.restUntil = now + HitIndicatorConfig.CROWD_REST_TICKS.get();
        // And eased off to standoff distance rather than stood still at the edge.
        m.retreatUntil = m.restUntil;
    }

    /** Runs every server tick: scan, expire, partition by target, then grant or hold. */
    static void tick(MinecraftServer server) {
        long now = server.m_129921_();

        // --- scan: who is after whom ----------------------------------------------------------
        boolean enabled = HitIndicatorConfig.CROWD_ENABLED.get();
        // Scanning runs every SCAN_PERIOD ticks; expiry and admission still run every tick.
        if (enabled && now % SCAN_PERIOD == 0) scan(server, now);
        if (MEMBERS.isEmpty()) return;

        int memory = HitIndicatorConfig.CROWD_MEMORY_TICKS.get();
        int grantTimeout = HitIndicatorConfig.CROWD_GRANT_TIMEOUT_TICKS.get();
        int spacing = HitIndicatorConfig.CROWD_SPACING_TICKS.get();
        int maxAttackers = HitIndicatorConfig.CROWD_MAX_ATTACKERS.get();

        // --- expire & partition by target -------------------------------------------------------
        Iterator<Member> it = MEMBERS.values().iterator();
        while (it.hasNext()) {
            Member m = it.next();
            Mob mob = m.mob;
            // Disabled, dead or unseen for too long: hand the mob back and forget it.
            if (!enabled || !mob.m_6084_() || now - m.seen > memory) {
                release(m);
                it.remove();
                continue;
            }
            if (!(mob.m_5448_() instanceof ServerPlayer target)
                    || target.m_5833_() || target.m_7500_()
                    || target.m_21224_() || target.m_9236_() != mob.m_9236_()) {
                // Losing a valid target releases the mob but keeps its record until it goes unseen
                // past the memory window.
                release(m);
                continue;
            }
            // A held attack owns the mob: no grant and no waiting.
            if (AttackInterceptor.isHeld(mob)) {
                m.grantedAt = 0;
                m.waiting = false;
                continue;
            }
            // Already committed to an attack — never pull it off.
            if (AttackInterceptor.isWindingUp(mob)) {
                // A winding-up mob is left out of the queue, so it takes no slot in the loop
                // below.
                engage(m);
                continue;
            }
            // A grant that has stood past its timeout without resolving is dead weight in the cap.
            if (m.grantedAt > 0 && now - m.grantedAt > grantTimeout) {
                m.grantedAt = 0;
                // A timed-out grant costs the mob one spacing period before it can be granted
                // again.
                m.restUntil = now + spacing;
            }
            m.distance = mob.m_20280_(target);
            QUEUES.computeIfAbsent(target, t -> new ArrayList<>()).add(m);
        }
        if (QUEUES.isEmpty()) return;

        // --- admit ------------------------------------------------------------------------------
        //
        // The earliest out of rest goes first, the closest breaking ties.
        for (var e : QUEUES.entrySet()) {
            var target = e.getKey();
            List<Member> members = e.getValue();
            // Attacks already pending on this target and grants still open take up slots.
            int slots = maxAttackers - AttackInterceptor.pendingOn(target);
            for (Member m : members) if (m.grantedAt > 0) slots--;
            Long lastGrant = LAST_GRANT.get(target.m_20148_());
            boolean globalClear = lastGrant == null || now - lastGrant >= spacing;

            members.sort(TURN_ORDER);
            for (Member m : members) {
                if (m.grantedAt > 0) {
                    engage(m);
                } else if (slots > 0 && globalClear && m.restUntil <= now) {
                    grant(m, target, now);
                    engage(m);
                    slots--;
                    // At most one grant per target per tick, because grants must also respect
                    // spacing.
                    globalClear = false;
                } else {
                    wait(m, target, now);
                }
            }
        }
        // The lists are per-tick scratch; leaving them would double-count members next tick.
        QUEUES.clear();
    }

    private static void scan(MinecraftServer server, long now) {
        double radius = HitIndicatorConfig.CROWD_RADIUS.get();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_7500_() || player.m_5833_() || player.m_21224_()) continue;
            // Only mobs within the radius that are already targeting this player.
            List<Mob> nearby = player.m_284548_().m_6443_(
                    Mob.class, player.m_20191_().m_82400_(radius),
                    mob -> mob.m_5448_() == player);
            for (Mob mob : nearby) {
                // A scan only starts tracking or refreshes mobs; granting and holding happen in
                // tick.
                if (!managed(mob)) continue;
                Member m = MEMBERS.get(mob.m_19879_());
                // New mobs are tracked only if they are melee types; known ones stay tracked while
                // they are melee types or have asked for a melee attack.
                if (m == null || m.mob != mob) {
                    // A mob that is not a melee type enters tracking only through refuse, which
                    // marks it melee.
                    if (!meleeType(mob)) continue;
                    m = member(mob);
                } else if (!m.melee && !meleeType(mob)) {
                    continue;
                }
                // Refreshing seen keeps the mob inside the memory window while it stays near its
                // target.
                m.seen = now;
            }
        }
    }

    /**
     * How many granted mobs targeting this player have not yet begun winding up.
     */
    private static int approaching(ServerPlayer target) {
        int n = 0;
        for (Member m : MEMBERS.values()) {
            // A granted mob holds a slot from its grant until it begins winding up; after that it
            // counts elsewhere.
            if (m.grantedAt > 0 && m.mob.m_5448_() == target
                    && !AttackInterceptor.isWindingUp(m.mob)) n++;
        }
        return n;
    }

    private static void grant(Member m, ServerPlayer target, long now) {
        m.grantedAt = now;
        LAST_GRANT.put(target.m_20148_(), now);
    }

    private static void engage(Member m) {
        // Only a waiting mob has anything to undo, so repeated calls cost nothing.
        if (!m.waiting) return;
        m.waiting = false;
        // Undoes each step wait() took: the MOVE flag, the current path and the memory it set.
        m.mob.f_21345_.m_25374_(Goal.Flag.MOVE);
        m.mob.m_21573_().m_26573_();
        m.mob.m_6274_().m_21936_(MemoryModuleType.f_26373_);
    }

    /** Give a mob back to vanilla entirely — used on expiry and target loss. */
    private static void release(Member m) {
        m.grantedAt = 0;
        engage(m);
    }

    /** Hold at standoff distance while this mob waits for its turn. */
    private static void wait(Member m, ServerPlayer target, long now) {
        Mob mob = m.mob;
        m.waiting = true;
        mob.f_21345_.m_25355_(Goal.Flag.MOVE);
        // Brain-driven mobs: set the memory for a short while; engage() erases it again.
        if (mob.m_6274_().m_21876_(MemoryModuleType.f_26373_, MemoryStatus.REGISTERED)) {
            // The memory lapses after 10 ticks on its own, so a mob dropped without engage() is
            // not stuck.
            mob.m_6274_().m_21882_(MemoryModuleType.f_26373_, true, 10L);
        }
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
        PathNavigation nav = mob.m_21573_();
        double want = HitIndicatorConfig.CROWD_WAIT_DISTANCE.get();
        double dx = mob.m_20185_() - target.m_20185_();
        double dz = mob.m_20189_() - target.m_20189_();
        // Horizontal distance only; height differences are ignored.
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Too close — back off directly instead of standing inside the player's reach.
        if (dist < want - 0.5) {
            if (!nav.m_26571_()) nav.m_26573_();
            // Only back off within the retreat window set when its attack resolved.
            if (now >= m.retreatUntil) return;
            // Guards the division by dist below.
            if (dist < 1.0E-3) return;
            if (!mob.m_20096_()) return;
            // Face the direction of travel before moving.
            float yaw = (float) (Mth.m_14136_(-dz, -dx) * (180 / Math.PI)) - 90.0F;
            mob.m_146922_(yaw);
            mob.f_20883_ = yaw;
            // Half the mob's movement speed, capped.
            double speed = Math.min(RETREAT_SPEED, mob.m_21133_(
                    Attributes.f_22279_) * 0.5);
            Vec3 vel = mob.m_20184_();
            // Horizontal velocity points straight away from the target; vertical velocity is kept.
            mob.m_20334_(dx / dist * speed, vel.f_82480_, dz / dist * speed);
            return;
        }
        // Too far: walk to the standoff point on the line from the target to the mob.
        if (dist > want + 1.5) {
            // Re-path only every fifth tick, staggered by mob id, unless the current path is done.
            if ((now + mob.m_19879_()) % 5 != 0 && !nav.m_26571_()) return;
            // The standoff point lies on the line from target to mob, want blocks from the target.
            double scale = want / dist;
            nav.m_26519_(target.m_20185_() + dx * scale, target.m_20186_(), target.m_20189_() + dz * scale, 1.0);
        } else if (!nav.m_26571_()) {
            nav.m_26573_();
        }
    }

    static void clear() {
        // Drops every record without releasing its mob.
        MEMBERS.clear();
        LAST_GRANT.clear();
        QUEUES.clear();
    }
}
