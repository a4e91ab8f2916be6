package com.wellevo.hit_indicator.server;

import com.wellevo.hit_indicator.HitIndicatorConfig;
import com.wellevo.hit_indicator.api.HitIndicatorApi;
import com.wellevo.hit_indicator.api.HitIndicatorApi.HeavyKind;
import com.wellevo.hit_indicator.network.HitIndicatorNetwork;
import com.mojang.brigadier.StringReader;
import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import net.minecraft.commands.arguments.ParticleArgument;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * Server-side attack interception.
 *
 * <p>We cancel incoming melee-sourced hits that would damage a player and
 * track them as {@link PendingHit}s. The attacker is held in place during the
 * windup and we re-issue the damage when each timer expires, re-checking
 * reach and death at that moment. When the swing is never going to land, the
 * timer is cancelled instead and the HUD arc is cleared (see
 * {@link HitIndicatorNetwork#sendWindupEnd}).</p>
 *
 * <p>A {@link LivingAttackEvent} cancel prevents hurt state, hurt time,
 * knockback, sounds, and armor durability from applying.</p>
 *
 * <p>Heavy moves ({@link HeavyKind}) are rolled when a melee hit begins a
 * windup:</p>
 *
 * <ul>
 *   <li><b>Lunge</b> — the attacker rushes the victim during the last
 *       {@link HitIndicatorConfig#LUNGE_MOVE_TICKS} of its windup and hits
 *       the victim if it ends within reach.</li>
 *   <li><b>Slam</b> — the attacker hops so it lands when the windup ends,
 *       then hits every player within {@link HitIndicatorConfig#SLAM_RADIUS},
 *       knocking them back and up.</li>
 *   <li><b>Sure hit</b> — a rush with its own speed, reach bonus, damage
 *       multiplier and effects.</li>
 * </ul>
 */
public class AttackInterceptor {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** A telegraphed swing that will land when its timer expires. */
    private static class PendingHit {
        final LivingEntity attacker;
        final ServerPlayer victim;
        /**
         * Source, amount and scripted stay mutable because a stronger non-melee hit on the same
         * pair overwrites them.
         */
        DamageSource source;
        float amount;
        boolean scripted;
        /** Non-null for heavy moves ({@link HeavyKind}); drives delivery, visuals and sound. */
        final HeavyKind heavy;
        /** Heavy-only: ticks at the end of the windup spent moving (lunge/sure hit) or airborne (slam). {@code 0} otherwise. */
        final int moveTicks;
        /** Distance to the victim when the windup started — reach at the climax is never less than this plus slack. */
        final double startDistance;
        /** Tick the hit lands — passed into lag-delay decisions. */
        final long landTick;
        /**
         * Counts down to 0 at the climax, then goes negative while delivery waits on lag.
         */
        int ticksLeft;
        /** Once true the windup is over and the hit only waits to be delivered. */
        boolean landed;
        /** Harmful effects held back from the victim while this hit was telegraphed — reapplied on landing. */
        final List<MobEffectInstance> heldEffects = new ArrayList<>();

        /**
         * startDistance is measured here, at windup start, which is what reachFor relies on.
         */
        PendingHit(LivingEntity attacker, ServerPlayer victim, DamageSource source, float amount, boolean scripted,
                   HeavyKind heavy, int moveTicks, int ticksLeft) {
            this.attacker = attacker;
            this.startDistance = attacker.m_20270_(victim);
            this.victim = victim;
            this.source = source;
            this.amount = amount;
            this.scripted = scripted;
            this.heavy = heavy;
            this.moveTicks = moveTicks;
            this.ticksLeft = ticksLeft;
            this.landTick = HitIndicatorNetwork.landTick(victim, ticksLeft);
        }
    }

    // Keyed per (attacker, victim) pair so multiple mobs can hit the same
    // player at the same time — each gets its own timer, its own HUD arc,
    // and its own damage re-delivery when it expires.
    private static final Long2ObjectMap<PendingHit> PENDING = new Long2ObjectOpenHashMap<>();
    // Pending windups per attacker, so callers can ask "is this mob
    // already mid-swing?" without scanning PENDING.
    private static final Int2IntOpenHashMap PENDING_PER_ATTACKER = new Int2IntOpenHashMap();
    private static final StackWalker WALKER = StackWalker.getInstance();
    private static final Set<UUID> DELIVERING = new HashSet<>();

    // Heavy move classifications currently being delivered, by victim.
    // Populated alongside DELIVERING during deliverTo(); read by the LivingDamageEvent
    // subscriber at LOWEST priority to scale the final damage.
    private static final Map<UUID, HitIndicatorApi.HeavyKind> HEAVY_DELIVERING = new HashMap<>();

    // Entities held in place (stunned), keyed by entity id.
    private static final Int2ObjectMap<Held> HELD = new Int2ObjectOpenHashMap<>();

    // Negated telegraphed hits per victim, and the last heavy roll per
    // victim (for the cooldown). Keyed by victim UUID.
    private static final Map<UUID, Streak> STREAKS = new HashMap<>();
    private static final Map<UUID, Long> LAST_HEAVY = new HashMap<>();
    private static final List<HitIndicatorApi.HeavyListener> LISTENERS = new ArrayList<>();

    private static class Held {
        final LivingEntity entity;
        int ticksLeft;
        /** Ticks during which the entity may still move before being braked. */
        int freeTicks;

        Held(LivingEntity entity, int ticksLeft, int freeTicks) {
            this.entity = entity;
            this.ticksLeft = ticksLeft;
            this.freeTicks = freeTicks;
        }
    }

    /** Heavy-attack escalation state for one victim. */
    private static class Streak {
        int parried;
        int dodged;
        long tick;
    }

    // Land tick of the hit currently being delivered to each victim, for
    // getDeliveringLandTick.
    private static final Map<UUID, Long> DELIVERING_LAND = new HashMap<>();


    // Cached, parsed config-specified particles. ParticleArgument parsing is
    // relatively expensive; the ground ring would otherwise re-parse per block.
    private static final Map<String, ParticleOptions> PARTICLE_CACHE = new HashMap<>();

    // Whether a player is currently dodging; supplied by the dodge integration.
    private static Predicate<ServerPlayer> dodgeCheck = p -> false;

    // Whether delivery of a hit on a player should wait for that player's lag
    // to settle, given the hit's land tick.
    private static BiPredicate<ServerPlayer, Long> lagWait = (p, landTick) -> false;

    /** Longest a delivery is deferred by {@link #lagWait}, in ticks past the climax. */
    private static final int MAX_LAG_WAIT_TICKS = 10;

    /** Install the dodge check; {@code null} restores "never dodging". */
    public static void setDodgeCheck(Predicate<ServerPlayer> check) {
        // Ensures dodgeCheck is never null when tested.
        dodgeCheck = check != null ? check : p -> false;
    }

    public static void setLagWait(BiPredicate<ServerPlayer, Long> wait) {
        lagWait = wait;
    }

    // Extra reach for wide attackers: half the body width beyond 0.3 blocks.
    private static double bodyBonus(LivingEntity attacker) {
        // A width-1.4 attacker gets 0.4 extra reach. Anything 0.6 wide or narrower gets 0.
        return Math.max(0.0, attacker.m_20205_() * 0.5F - 0.3F);
    }

    private static final double REACH_SLACK = 1.0;

    /** Reach for a regular hit's climax: the configured reach, or the start distance plus slack if larger. */
    private static double reachFor(PendingHit hit) {
        // With a reach of 3 and a start distance of 2.5, the climax reach is 3.5. An attacker that
        // began in reach is never failed just for standing still.
        return Math.max(HitIndicatorConfig.REACH_DISTANCE.get(), hit.startDistance + REACH_SLACK);
    }

    private static void missed(PendingHit hit) {
        for (HitIndicatorApi.HeavyListener l : LISTENERS) {
            l.onHitMissed(hit.attacker, hit.victim);
        }
    }

    private static long key(Entity attacker, Entity victim) {
        // Attacker id fills the high 32 bits and victim id the low 32. The mask stops a negative
        // victim id from sign-extending over the attacker half. Attacker 5 with victim -1 gives
        // 0x00000005FFFFFFFF.
        return ((long) attacker.m_19879_()) << 32 | (victim.m_19879_() & 0xFFFFFFFFL);
    }

    /**
     * Intercept a melee-sourced hit on a player and convert it into a
     * telegraphed pending hit. Damage is re-delivered when the timer expires.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!HitIndicatorConfig.ENABLED.get()) return;
        // Our own re-delivery of a telegraphed hit passes through untouched.
        if (!DELIVERING.isEmpty() && DELIVERING.contains(player.m_20148_())) {
            return;
        }
        if (player.m_7500_() || player.m_5833_() || player.m_21224_()) return;

        DamageSource source = event.getSource();
        if (source.m_269533_(DamageTypeTags.f_276146_)) return;
        if (source.m_269533_(DamageTypeTags.f_268490_)) return;
        if (source.m_269533_(DamageTypeTags.f_268745_)) return;

        Entity direct = source.m_7640_();
        if (!(direct instanceof LivingEntity attacker)) return;
        // Melee directness: the direct entity must also be the causing entity,
        // so projectiles and other indirect damage are not telegraphed.
        if (direct != source.m_7639_()) return;

        // The held check comes before the player and exclusion filters, so no held attacker can
        // hit.
        if (isHeld(attacker)) {
            // A held (stunned) attacker cannot hit at all.
            event.setCanceled(true);
            // The mapping is null, so harmful effects from this attack are denied and discarded
            // rather than held for later.
            INTERCEPTED.put(player.m_20148_(), null);
            return;
        }
        if (attacker instanceof Player && !HitIndicatorConfig.TELEGRAPH_PLAYERS.get()) return;
        if (isExcluded(attacker)) return;

        // Always block the hit ourselves; we deliver damage later when the
        // timer expires. On a subsequent swing while the pair is already
        // pending, block it and only keep the stronger value.
        event.setCanceled(true);
        // Mark the player as intercepted this tick so harmful effects from
        // the same attack are held back.
        INTERCEPTED.put(player.m_20148_(), null);

        int attackerId = attacker.m_19879_();
        PendingHit open = PENDING.get(key(attacker, player));
        if (open != null) {
            // Effects from this attack join the pending hit; a stronger
            // non-melee hit replaces its damage and becomes scripted.
            INTERCEPTED.put(player.m_20148_(), open);
            // A repeat hit that comes from the mob's own swing never replaces the stored damage.
            // Only a stronger hit from elsewhere does, and that switches delivery to the stored
            // source and amount.
            if (event.getAmount() > open.amount && !fromMeleeAttack()) {
                open.source = source;
                open.amount = event.getAmount();
                open.scripted = true;
            }
            return;
        }
        boolean scripted = !fromMeleeAttack();
        // While a melee swing is pending, the mob stays mid-swing — don't
        // start a second melee windup on top.
        if (!scripted && hasPending(attacker)) {
            return;
        }
        // Crowd control may refuse a new melee windup on a busy player.
        if (!scripted && CrowdControl.refuse(attacker, player, pendingOn(player))) {
            return;
        }
        // Scripted hits never roll heavy moves.
        HeavyKind heavy = scripted ? null : rollHeavy(attacker, player);
        int moveTicks = 0;
        int ticks;
        if (heavy == HeavyKind.LUNGE) {
            ticks = HitIndicatorConfig.LUNGE_WINDUP_TICKS.get();
            // The lunge plays out INSIDE this timer, during its last moveTicks.
            moveTicks = Math.min(HitIndicatorConfig.LUNGE_MOVE_TICKS.get(), ticks - 1);
        } else if (heavy == HeavyKind.SLAM) {
            // The hop fills the last moveTicks so the hit lands on impact.
            ticks = HitIndicatorConfig.SLAM_WINDUP_TICKS.get();
            moveTicks = Math.min(HitIndicatorConfig.SLAM_HOP_TICKS.get(), ticks - 1);
        } else if (heavy == HeavyKind.SURE_HIT) {
            // The approach happens inside the windup, like a lunge.
            ticks = HitIndicatorConfig.SURE_WINDUP_TICKS.get();
            moveTicks = Math.min(HitIndicatorConfig.SURE_MOVE_TICKS.get(), ticks - 1);
        } else {
            ticks = HitIndicatorConfig.WINDUP_TICKS.get();
        }
        // The count must rise together with the PENDING insert. untrack undoes both.
        PENDING_PER_ATTACKER.addTo(attackerId, 1);
        PendingHit hit = new PendingHit(attacker, player, source, event.getAmount(), scripted, heavy, moveTicks, ticks);
        PENDING.put(key(attacker, player), hit);
        // Effects applied later in this tick are held on this new hit.
        INTERCEPTED.put(player.m_20148_(), hit);
        HitIndicatorNetwork.sendWindup(player, attackerId, ticks, kindOf(heavy), moveTicks);
    }

    // True when the LivingAttackEvent we're cancelling came from a real melee
    // swing: a mob's doHurtTarget (obfuscated or mapped name) within the top
    // 64 stack frames.
    private static boolean fromMeleeAttack() {
        // Scans at most 64 frames for either method name. Hits reaching here by any other path
        // become scripted and never roll a heavy move.
        return WALKER.walk(frames ->
                frames.limit(64).anyMatch(f -> {
                    String name = f.getMethodName();
                    return name.equals("m_7327_") || name.equals("doHurtTarget");
                }));
    }

    private static PendingHit pendingFor(LivingEntity attacker) {
        // With several pending hits, whichever the map yields first is returned.
        if (!hasPending(attacker)) return null;
        for (PendingHit hit : PENDING.values()) {
            if (hit.attacker == attacker) {
                return hit;
            }
        }
        return null;
    }

    private static boolean hasPending(LivingEntity attacker) {
        return !PENDING_PER_ATTACKER.isEmpty() && PENDING_PER_ATTACKER.get(attacker.m_19879_()) > 0;
    }

    private static void untrack(PendingHit hit) {
        int id = hit.attacker.m_19879_();
        // addTo returns the count before the change, so a previous count of 1 (now 0) removes the
        // entry and no zero counts stay in the map. Every PENDING removal must be paired with
        // exactly one untrack, or hasPending drifts.
        if (PENDING_PER_ATTACKER.addTo(id, -1) <= 1) {
            PENDING_PER_ATTACKER.remove(id);
        }
    }

    private static int kindOf(HeavyKind heavy) {
        if (heavy == HeavyKind.LUNGE) return HitIndicatorNetwork.KIND_LUNGE;
        if (heavy == HeavyKind.SLAM) return HitIndicatorNetwork.KIND_SLAM;
        if (heavy == HeavyKind.SURE_HIT) return HitIndicatorNetwork.KIND_SURE;
        return HitIndicatorNetwork.KIND_MELEE;
    }

    // Roll the escalation dice for a fresh swing at this victim: the heavy move
    // (slam or lunge) first, then (failing that) the sure hit. Each chance
    // ramps with the victim's streak of negated hits, up to its cap.
    private static HeavyKind rollHeavy(LivingEntity attacker, ServerPlayer victim) {
        if (!HitIndicatorConfig.HEAVY_ENABLED.get()) return null;
        // Only mobs roll heavy moves.
        if (!(attacker instanceof Mob)) return null;
        if (isHeavyExcluded(attacker)) return null;
        long now = victim.m_9236_().m_46467_();
        Long last = LAST_HEAVY.get(victim.m_20148_());
        // Per-victim cooldown between heavy moves.
        if (last != null && now - last < HitIndicatorConfig.HEAVY_VICTIM_COOLDOWN_TICKS.get()) {
            return null;
        }
        // An expired streak reads as zero counts here but is left in place. noteOutcome is where
        // the counts are actually reset.
        Streak st = streak(victim, now);
        int parried = st == null ? 0 : st.parried;
        double chance = heavyChance(HitIndicatorConfig.HEAVY_BASE_CHANCE.get(),
                HitIndicatorConfig.HEAVY_RAMP_PER_NEGATED_HIT.get(),
                HitIndicatorConfig.HEAVY_CHANCE_CAP.get(), parried);
        // Each roll draws a fresh random value, and the sure hit is only rolled after the heavy
        // roll fails. The cooldown starts only when some roll succeeds.
        if (attacker.m_217043_().m_188500_() < chance) {
            LAST_HEAVY.put(victim.m_20148_(), now);
            // The slam share decides which heavy kind it is.
            return attacker.m_217043_().m_188500_() < HitIndicatorConfig.HEAVY_SLAM_SHARE.get()
                    ? HeavyKind.SLAM : HeavyKind.LUNGE;
        }
        if (!HitIndicatorConfig.SURE_ENABLED.get()) return null;
        int dodged = st == null ? 0 : st.dodged;
        double sure = heavyChance(HitIndicatorConfig.SURE_BASE_CHANCE.get(),
                HitIndicatorConfig.SURE_RAMP_PER_DODGED_HIT.get(),
                HitIndicatorConfig.SURE_CHANCE_CAP.get(), dodged);
        if (attacker.m_217043_().m_188500_() < sure) {
            LAST_HEAVY.put(victim.m_20148_(), now);
            return HeavyKind.SURE_HIT;
        }
        return null;
    }

    /** A tactic's chance: its base, plus its ramp per negated hit, capped and never negative. */
    public static double heavyChance(double base, double ramp, double cap, int negated) {
        // With base 0.05, ramp 0.1 and cap 0.5, three negated hits give 0.35 and ten give 0.5. A
        // negative count is treated as 0.
        return Math.max(0.0, Math.min(cap, base + ramp * Math.max(0, negated)));
    }

    private static Streak streak(ServerPlayer victim, long now) {
        Streak st = STREAKS.get(victim.m_20148_());
        if (st == null || now - st.tick > HitIndicatorConfig.HEAVY_STREAK_MEMORY_TICKS.get()) {
            return null;
        }
        return st;
    }

    /** Record a telegraphed hit's outcome for its victim's escalation streaks. */
    private static void noteOutcome(ServerPlayer victim, boolean landed) {
        long now = victim.m_9236_().m_46467_();
        // Counts older than the memory window are wiped before this outcome is added.
        Streak st = STREAKS.computeIfAbsent(victim.m_20148_(), k -> new Streak());
        if (now - st.tick > HitIndicatorConfig.HEAVY_STREAK_MEMORY_TICKS.get()) {
            st.parried = 0;
            st.dodged = 0;
        }
        st.tick = now;
        // A landed hit clears both counts. A negated hit while dodging bumps dodged and clears
        // parried. Any other negation bumps parried and leaves dodged alone.
        if (landed) {
            st.parried = 0;
            st.dodged = 0;
        } else if (dodgeCheck.test(victim)) {
            st.parried = 0;
            st.dodged++;
        } else {
            st.parried++;
        }
    }

    /** Clear the victim's streaks. */
    private static void resetStreak(ServerPlayer victim) {
        Streak st = STREAKS.get(victim.m_20148_());
        if (st != null) {
            st.parried = 0;
            st.dodged = 0;
        }
    }

    /** When each pending hit's timer expires, re-deliver damage (or cancel for a miss). */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // The interception marks only live for the tick they were made in.
        INTERCEPTED.clear();
        tickHeld();
        CrowdControl.tick(event.getServer());
        tickWaves();
        if (PENDING.isEmpty()) return;

        long nowTick = event.getServer().m_129921_();
        // Walk a copy: a heavy move's stun, or a listener, may cancel or start
        // other pending hits mid-walk; a hit no longer pending is passed over.
        Iterator<PendingHit> it = new ArrayList<>(PENDING.values()).iterator();
        while (it.hasNext()) {
            PendingHit hit = it.next();
            long pairKey = key(hit.attacker, hit.victim);
            // Identity check: it skips hits removed by an earlier step of this walk, and also hits
            // replaced by a newer PendingHit for the same pair.
            if (PENDING.get(pairKey) != hit) continue;
            // A mob that died or a player that left shouldn't resolve.
            if (!hit.attacker.m_6084_() || hit.victim.m_213877_()
                    || hit.victim.m_21224_()
                    || hit.attacker.m_9236_() != hit.victim.m_9236_()) {
                PENDING.remove(pairKey);
                untrack(hit);
                CrowdControl.resolved(hit.attacker, nowTick);
                sendCancel(hit.victim, hit.attacker.m_19879_());
                missed(hit);
                continue;
            }
            // A lunge/sure hit rushes the victim during its move ticks;
            // everything else is held in place.
            if (!hit.landed && (hit.heavy == HeavyKind.LUNGE || hit.heavy == HeavyKind.SURE_HIT)
                    && hit.moveTicks > 0 && hit.ticksLeft <= hit.moveTicks) {
                lungeStep(hit);
            } else {
                holdInPlace(hit.attacker);
            }

            // Slam: hop when the move ticks begin so the hit lands on impact.
            if (hit.heavy == HeavyKind.SLAM && hit.moveTicks > 0 && hit.ticksLeft == hit.moveTicks) {
                hop(hit.attacker, hit.moveTicks);
            }

            // Warn the player with heavy-coloured telegraph particles.
            if (!hit.landed && hit.heavy != null) {
                windupParticles(hit);
            }

            // Windup phase: count down to the climax.
            if (!hit.landed) {
                hit.ticksLeft--;
                if (hit.ticksLeft > 0) {
                    continue;
                }
                // Climax: a regular hit whose attacker ended out of reach misses.
                hit.landed = true;
                // Heavy moves skip this check. They do their own reach tests in deliverHeavy.
                if (hit.heavy == null && hit.attacker.m_20270_(hit.victim) > reachFor(hit)
                        && !HitIndicatorConfig.LAND_IF_OUT_OF_RANGE.get()) {
                    PENDING.remove(pairKey);
                    untrack(hit);
                    CrowdControl.resolved(hit.attacker, nowTick);
                    sendCancel(hit.victim, hit.attacker.m_19879_());
                    missed(hit);
                    continue;
                }
            }
            // Lag-delay: while the victim's timing is disrupted, delay the
            // delivery rather than dealing damage into a frozen view. The
            // deferral is bounded: past MAX_LAG_WAIT_TICKS we deliver regardless.
            if (--hit.ticksLeft > -MAX_LAG_WAIT_TICKS && lagWait.test(hit.victim, hit.landTick)) {
                continue;
            }
            PENDING.remove(pairKey);
            untrack(hit);
            CrowdControl.resolved(hit.attacker, nowTick);
            if (hit.heavy != null) {
                deliverHeavy(hit);
            } else {
                // Only the regular path updates streaks here. deliverHeavy handles its own.
                boolean landed = deliverTo(hit.attacker, hit.victim, hit.source, hit.amount, hit.scripted, null, hit.landTick);
                if (landed) landHeldEffects(hit);
                noteOutcome(hit.victim, landed);
            }
        }
    }

    // ── Effect capture ──
    // Harmful effects applied to a player whose attack was intercepted this
    // tick are denied, and kept on the pending hit to be applied on landing.

    // Players intercepted this tick, mapped to the pending hit the attack
    // joined (null when none).
    private static final Map<UUID, PendingHit> INTERCEPTED = new HashMap<>();

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        // containsKey is needed because a key can map to null.
        if (INTERCEPTED.isEmpty() || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (!INTERCEPTED.containsKey(player.m_20148_())) return;
        MobEffectInstance effect = event.getEffectInstance();
        if (effect.m_19544_().m_19483_() != MobEffectCategory.HARMFUL) return; // beneficial applies instantly
        PendingHit hit = INTERCEPTED.get(player.m_20148_());
        // A copy is stored. With no pending hit the effect is simply denied.
        if (hit != null) hit.heldEffects.add(new MobEffectInstance(effect));
        event.setResult(Event.Result.DENY);
    }

    /** Reapply the effects held back while this hit was telegraphed. */
    private static void landHeldEffects(PendingHit hit) {
        for (MobEffectInstance effect : hit.heldEffects) {
            hit.victim.m_7292_(effect);
        }
    }

    /**
     * Deliver one telegraphed hit to one victim and return whether it landed.
     * Melee hits from mobs go through the mob's own attack; scripted hits and
     * non-mob attackers re-deliver the stored damage source and amount.
     *
     * <p>{@code DELIVERING} marks the victim so the re-fired attack event is
     * not intercepted again.</p>
     */
    private static boolean deliverTo(LivingEntity attacker, ServerPlayer victim, DamageSource source, float amount,
                                  boolean scripted, HeavyKind heavy, long landTick) {
        UUID victimId = victim.m_20148_();
        DELIVERING.add(victimId);
        DELIVERING_LAND.put(victimId, landTick);
        if (heavy != null) HEAVY_DELIVERING.put(victimId, heavy);
        if (HitIndicatorConfig.IGNORE_HURT_COOLDOWN.get()) victim.f_19802_ = 0;
        boolean landed;
        try {
            // Scripted hits and non-mob attackers re-deliver the stored source and amount.
            if (scripted || !(attacker instanceof Mob mob)) {
                landed = victim.m_6469_(source, amount);
            } else {
                try {
                    landed = mob.m_7327_(victim);
                } catch (IllegalArgumentException e) {
                    landed = victim.m_6469_(source, amount);
                }
            }
        } finally {
            // Cleared even if delivery throws.
            DELIVERING.remove(victimId);
            DELIVERING_LAND.remove(victimId);
            HEAVY_DELIVERING.remove(victimId);
        }
        return landed;
    }

    /**
     * Resolve a heavy move that reached its climax. The slam hits every player
     * in its radius; lunge and sure hit only the victim, if within reach. Each
     * target may dodge (unless the move ignores dodges) or negate the hit;
     * {@link HitIndicatorApi.HeavyListener}s are told the outcome, and a
     * negated or whiffed move leaves the attacker held.
     */
    private static void deliverHeavy(PendingHit hit) {
        LivingEntity attacker = hit.attacker;
        ServerLevel level = (ServerLevel) attacker.m_9236_();

        List<ServerPlayer> targets = new ArrayList<>();
        if (hit.heavy == HeavyKind.SLAM) {
            // Area slam: every player inside the radius.
            double r = HitIndicatorConfig.SLAM_RADIUS.get() + bodyBonus(attacker);
            // The box query is the broad phase. The distance test below makes the area a sphere of
            // radius r.
            for (ServerPlayer p : level.m_45976_(ServerPlayer.class,
                    attacker.m_20191_().m_82400_(r))) {
                if (!p.m_7500_() && !p.m_5833_() && !p.m_21224_()
                        && attacker.m_20270_(p) <= r) {
                    targets.add(p);
                }
            }
            slamVisuals(level, attacker);
        } else if (hit.heavy == HeavyKind.SURE_HIT) {
            // Just the victim, with the sure hit's reach bonus.
            if (attacker.m_20270_(hit.victim)
                    <= HitIndicatorConfig.REACH_DISTANCE.get()
                        + HitIndicatorConfig.SURE_REACH_BONUS.get()
                        + bodyBonus(attacker)) {
                targets.add(hit.victim);
            }
            playSound(level, attacker, HitIndicatorConfig.SURE_SOUND, SoundEvents.f_12316_, 1.0f, 0.8f);
        } else {
            // A lunge that never closed the gap whiffs.
            if (attacker.m_20270_(hit.victim)
                    <= HitIndicatorConfig.REACH_DISTANCE.get() + bodyBonus(attacker)) {
                targets.add(hit.victim);
            }
            playSound(level, attacker, HitIndicatorConfig.LUNGE_SOUND, SoundEvents.f_12314_, 1.0f, 0.7f);
        }

        boolean anyDodged = false;
        boolean anyParried = false;
        // The victim's own outcome for the end packet: dodged, parried, or
        // -1 landed (no packet); stays END_WHIFF when the victim wasn't a target.
        int victimEnd = HitIndicatorNetwork.END_WHIFF;
        for (ServerPlayer target : targets) {
            boolean dodged = !hit.heavy.ignoresDodge() && dodgeCheck.test(target);
            boolean parried = false;
            if (!dodged) {
                boolean landed = deliverTo(attacker, target, hit.source, hit.amount, hit.scripted, hit.heavy, hit.landTick);
                if (landed) {
                    applyHitEffects(target, hit.heavy);
                    if (target == hit.victim) landHeldEffects(hit);
                    if (hit.heavy == HeavyKind.SLAM) slamKnockback(attacker, target);
                }
                // A hit that didn't land was negated: parried if the move
                // ignores dodges, dodged otherwise.
                if (hit.heavy.ignoresDodge()) parried = !landed; else dodged = !landed;
            }
            // Only dodge-ignoring moves update the streak counters. Any other heavy move clears
            // both counts, whatever its outcome.
            if (hit.heavy.ignoresDodge()) {
                noteOutcome(target, !parried);
            } else {
                resetStreak(target);
            }
            // Listener outcomes are mutually exclusive per target.
            if (dodged) {
                anyDodged = true;
                for (HitIndicatorApi.HeavyListener l : LISTENERS) l.onHeavyDodged(attacker, target, hit.heavy);
            } else if (parried) {
                anyParried = true;
                for (HitIndicatorApi.HeavyListener l : LISTENERS) l.onHeavyParried(attacker, target, hit.heavy);
            } else {
                for (HitIndicatorApi.HeavyListener l : LISTENERS) l.onHeavyLanded(attacker, target, hit.heavy);
            }
            // -1 means landed and suppresses the packet. A slam victim outside the radius keeps
            // END_WHIFF and also triggers missed below.
            if (target == hit.victim) victimEnd = dodged ? HitIndicatorNetwork.END_DODGED : parried ? HitIndicatorNetwork.END_PARRIED : -1;
        }
        // A dodge stuns the attacker, a parry stuns it too, and a move with
        // no targets leaves it in whiff recovery.
        if (anyDodged) {
            hold(attacker, HitIndicatorConfig.HEAVY_DODGE_STUN_TICKS.get());
        } else if (anyParried) {
            hold(attacker, HitIndicatorConfig.SURE_PARRY_STUN_TICKS.get());
        } else if (targets.isEmpty()) {
            hold(attacker, HitIndicatorConfig.HEAVY_WHIFF_RECOVERY_TICKS.get());
        }
        if (victimEnd >= 0) sendEnd(hit.victim, attacker.m_19879_(), victimEnd);
        if (!targets.contains(hit.victim)) missed(hit);
    }

    /**
     * Apply a landed heavy move's configured effects to the hit player. Each
     * entry is {@code "<effect id>;<amplifier>;<ticks>"}; malformed entries
     * and unknown effect ids are skipped.
     */
    private static void applyHitEffects(ServerPlayer target, HeavyKind heavy) {
        List<? extends String> specs = heavy == HeavyKind.SURE_HIT
                ? HitIndicatorConfig.SURE_EFFECTS_ON_HIT.get()
                : HitIndicatorConfig.HEAVY_EFFECTS_ON_HIT.get();
        for (String spec : specs) {
            String[] parts = spec.split(";");
            if (parts.length != 3) continue;
            ResourceLocation id = ResourceLocation.m_135820_(parts[0].trim());
            MobEffect effect = id == null ? null : ForgeRegistries.MOB_EFFECTS.getValue(id);
            if (effect == null) continue;
            try {
                int amplifier = Integer.parseInt(parts[1].trim());
                // The spec lists amplifier before duration, but the constructor takes duration
                // first. "minecraft:slowness;1;60" gives amplifier 1 for 60 ticks.
                int duration = Integer.parseInt(parts[2].trim());
                target.m_7292_(new MobEffectInstance(effect, duration, amplifier));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    /**
     * Heavy moves hit hard. While one is being delivered, multiply the
     * victim's damage at the {@link LivingDamageEvent} (whose amount is
     * post-armor in Forge, so this scales the actual HP loss). Runs at
     * LOWEST so it scales the amount other subscribers settled on.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent event) {
        if (HEAVY_DELIVERING.isEmpty() || !(event.getEntity() instanceof ServerPlayer player)) return;
        HeavyKind heavy = HEAVY_DELIVERING.get(player.m_20148_());
        if (heavy == null) return;
        double mult = heavy == HeavyKind.SURE_HIT
                ? HitIndicatorConfig.SURE_DAMAGE_MULTIPLIER.get()
                : HitIndicatorConfig.HEAVY_DAMAGE_MULTIPLIER.get();
        // With a 6 HP post-armor hit and a multiplier of 1.5, the victim loses 9.
        event.setAmount(event.getAmount() * (float) mult);
    }

    // ── Heavy-move visuals ───────────────────────────────────

    // Dust colors for the windup warning particles.
    private static final Vector3f LUNGE_DUST = new Vector3f(1.0f, 0.2f, 0.15f);
    private static final Vector3f SURE_DUST = new Vector3f(0.3f, 0.55f, 1.0f);

    /** Within this distance (plus body bonus) a rushing attacker stops. */
    private static final double LUNGE_STOP_DISTANCE = 1.5;

    /**
     * One step of a lunge/sure-hit rush: face the victim and drive the
     * attacker's horizontal velocity toward it, stopping once close enough.
     */
    private static void lungeStep(PendingHit hit) {
        LivingEntity attacker = hit.attacker;
        ServerPlayer victim = hit.victim;

        // Disengage the navigator so it can't fight our motion.
        if (attacker instanceof Mob mob) {
            mob.m_21573_().m_26573_();
        }

        Vec3 toVictim = new Vec3(victim.m_20185_() - attacker.m_20185_(), 0.0, victim.m_20189_() - attacker.m_20189_());
        double dist = toVictim.m_82553_();

        // Face the victim (yaw only).
        if (dist > 0.001) {
            // The 0.001 guard avoids taking an angle of a zero vector. The -90 converts the atan2
            // angle into entity yaw.
            float yaw = (float) (Mth.m_14136_(toVictim.f_82481_, toVictim.f_82479_) * (180 / Math.PI)) - 90.0f;
            attacker.m_146922_(yaw);
            attacker.f_20883_ = yaw;
            attacker.m_5616_(yaw);
        }

        Vec3 delta = attacker.m_20184_();
        // Close enough: stop horizontally.
        if (dist <= LUNGE_STOP_DISTANCE + bodyBonus(attacker)) {
            attacker.m_20334_(0.0, delta.f_82480_, 0.0);
            attacker.f_19864_ = true;
            return;
        }

        double speed = hit.heavy == HeavyKind.SURE_HIT
                ? HitIndicatorConfig.SURE_SPEED.get()
                : HitIndicatorConfig.LUNGE_SPEED.get();
        // Horizontal speed equals the configured speed, capped at the remaining distance. At speed
        // 0.6 and distance 4, the push vector has length 0.6.
        Vec3 push = toVictim.m_82490_(Math.min(speed, dist) / dist);
        // A grounded lunge hops off the ground on its first move tick.
        double vy = delta.f_82480_;
        // ticksLeft == moveTicks only on the first move pass, so the hop fires once per lunge.
        if (hit.heavy == HeavyKind.LUNGE && hit.ticksLeft == hit.moveTicks && attacker.m_20096_()) {
            vy = 0.25;
        }
        attacker.m_20334_(push.f_82479_, vy, push.f_82481_);
        attacker.f_19864_ = true;
    }

    /**
     * Flash particles around the attacker during its heavy windup so the
     * upcoming move is clearly telegraphed: ground debris for a slam, tinted
     * dust for a lunge or sure hit.
     */
    private static void windupParticles(PendingHit hit) {
        // Checked before the countdown, so particles appear on passes where ticksLeft is a
        // multiple of 4, such as 20, 16 and 12.
        if ((hit.ticksLeft & 3) != 0) return; // ~5/sec is plenty of warning
        LivingEntity a = hit.attacker;
        ServerLevel level = (ServerLevel) a.m_9236_();
        if (hit.heavy == HeavyKind.SLAM) {
            // Debris of the block the attacker stands on.
            BlockState ground = level.m_8055_(a.m_20183_().m_7495_());
            if (ground.m_60795_()) return;
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, ground), a.m_20185_(),
                    a.m_20186_() + 0.1, a.m_20189_(), 6, 0.4, 0.05, 0.4, 0.1);
        } else {
            // Lunge / Sure Hit: dust tinted by kind around the upper body.
            Vector3f color = (hit.heavy == HeavyKind.SURE_HIT) ? SURE_DUST : LUNGE_DUST;
            level.m_8767_(new DustParticleOptions(color, 1.3f), a.m_20185_(),
                    a.m_20186_() + a.m_20206_() * 0.6, a.m_20189_(), 3, 0.3, 0.3, 0.3, 0.0);
        }
    }

    /** Slam impact: config particles, an outward air burst, a ground shockwave and a sound. */
    private static void slamVisuals(ServerLevel level, LivingEntity a) {
        double x = a.m_20185_(), y = a.m_20186_(), z = a.m_20189_();

        // Config particles (instant one-shots).
        for (String spec : HitIndicatorConfig.SLAM_PARTICLES.get()) {
            ParticleOptions opt = particle(level, spec);
            if (opt != null) level.m_8767_(opt, x, y + 0.1, z, 1, 0, 0, 0, 0);
        }
        // The config-specified "air" burst: a ring of particles flying outward.
        ParticleOptions burst = particle(level, HitIndicatorConfig.SLAM_AIR_PARTICLE.get());
        int n = HitIndicatorConfig.SLAM_AIR_PARTICLE_COUNT.get();
        if (burst != null && n > 0) {
            double speed = HitIndicatorConfig.SLAM_AIR_PARTICLE_SPEED.get();
            for (int i = 0; i < n; i++) {
                double ang = 2 * Math.PI * i / n;
                // Count 0 makes the offsets a direction scaled by speed.
                level.m_8767_(burst, x, y + 0.3, z, 0, Math.cos(ang), 0.12, Math.sin(ang), speed);
            }
        }
        // Ground rings ripple outward tick by tick (see tickWaves).
        int radius = (int) Math.ceil(HitIndicatorConfig.SLAM_RADIUS.get() + bodyBonus(a));
        if (radius > 0 && !HitIndicatorConfig.SLAM_GROUND_PARTICLE.get().isBlank()) {
            WAVES.add(new SlamWave(level, new Vec3(x, y, z), radius));
        }
        playSound(level, a, HitIndicatorConfig.SLAM_SOUND, SoundEvents.f_11668_, 1.2f, 0.8f);
    }

    /**
     * Active shockwaves, stepped each tick by {@link #tickWaves()}: every slam
     * lays down one expanding ring of ground particles per tick until it
     * reaches its radius, so the burst spreads over time along the floor.
     */
    private static final List<SlamWave> WAVES = new ArrayList<>();

    private static class SlamWave {
        final ServerLevel level;
        final Vec3 center;
        final int maxRadius;
        int radius = 1;

        SlamWave(ServerLevel level, Vec3 center, int maxRadius) {
            this.level = level;
            this.center = center;
            this.maxRadius = maxRadius;
        }
    }

    /** Advance every active shockwave by one ring, dropping finished ones. */
    private static void tickWaves() {
        if (WAVES.isEmpty()) return;
        Iterator<SlamWave> it = WAVES.iterator();
        while (it.hasNext()) {
            SlamWave w = it.next();
            groundRing(w.level, w.center, w.radius);
            // A wave of radius 3 draws rings 1, 2 and 3 on successive ticks and is then dropped.
            if (++w.radius > w.maxRadius) it.remove();
        }
    }

    /**
     * Spawn one ring of ground particles at {@code radius} around
     * {@code center}, one per distinct ground block found. {@code {state}} in
     * the {@link HitIndicatorConfig#SLAM_GROUND_PARTICLE} template is replaced
     * with the serialized block state of that ground block.
     */
    private static void groundRing(ServerLevel level, Vec3 center, int radius) {
        String template = HitIndicatorConfig.SLAM_GROUND_PARTICLE.get();
        int count = HitIndicatorConfig.SLAM_GROUND_PARTICLE_COUNT.get();
        double speed = HitIndicatorConfig.SLAM_GROUND_PARTICLE_SPEED.get();
        double lift = HitIndicatorConfig.SLAM_GROUND_PARTICLE_HEIGHT.get();
        // One sample per block of circumference, at least 6. Radius 1 gives 6 samples and radius 3
        // gives 19.
        int samples = Math.max(6, (int) Math.round(2 * Math.PI * radius));
        Set<BlockPos> placed = new HashSet<>();
        for (int i = 0; i < samples; i++) {
            double ang = 2 * Math.PI * i / samples;
            double gx = center.f_82479_ + radius * Math.cos(ang);
            double gz = center.f_82481_ + radius * Math.sin(ang);
            BlockPos surface = groundBelow(level, gx, center.f_82480_, gz);
            // The placed set keeps samples that fall on the same ground block from emitting twice.
            if (surface == null || !placed.add(surface)) continue;
            BlockState state = level.m_8055_(surface);
            // The template is reparsed per block state, which is why results are cached.
            String spec = template.replace("{state}", BlockStateParser.m_116769_(state));
            ParticleOptions opt = particle(level, spec);
            if (opt == null) continue;
            level.m_8767_(opt, surface.m_123341_() + 0.5, surface.m_123342_() + lift,
                    surface.m_123343_() + 0.5, count, 0.0, 0.0, 0.0, speed);
        }
    }

    /**
     * Search down from one block above {@code y} at {@code (wx, wz)}, at most
     * five blocks, for the first solid block without fluid. Returns it, or
     * {@code null} if none was found or the block above it is solid too.
     */
    private static BlockPos groundBelow(ServerLevel level, double wx, double y, double wz) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(
                Mth.m_14107_(wx), Mth.m_14107_(y) + 1, Mth.m_14107_(wz));
        for (int dy = 0; dy < 5; dy++) {
            BlockState state = level.m_8055_(pos);
            if (state.m_280555_() && state.m_60819_().m_76178_()) {
                // A solid block with another solid block above counts as buried, not ground.
                return level.m_8055_(pos.m_7494_()).m_280555_() ? null : pos.m_7949_();
            }
            pos.m_122173_(Direction.DOWN);
        }
        return null;
    }

    /**
     * Leap straight up, sized so the return to the ground takes
     * {@code airTicks}. Applied only when grounded, with gravity, and out of
     * water.
     */
    private static void hop(LivingEntity attacker, int airTicks) {
        // Jumps only from the ground, with gravity and out of water. Otherwise the slam lands with
        // no hop.
        if (!attacker.m_20096_() || attacker.m_20068_() || attacker.m_20069_()) return;
        Vec3 delta = attacker.m_20184_();
        attacker.m_20334_(delta.f_82479_, hopVelocity(airTicks), delta.f_82481_);
        attacker.f_19864_ = true;
    }

    /**
     * Initial upward velocity whose trajectory (v' = (v - g)·d, gravity 0.08,
     * drag 0.98) returns to the ground in {@code targetTicks}, found by binary
     * search over {@link #airTime}.
     */
    public static double hopVelocity(int targetTicks) {
        double lo = 0.05, hi = 1.5;
        for (int i = 0; i < 30; i++) {
            double mid = (lo + hi) / 2;
            // More velocity → more air time; below target means too little leap.
            if (airTime(mid) < targetTicks) lo = mid; else hi = mid;
        }
        // hi is returned because the loop keeps airTime(hi) >= targetTicks. The slam's hop
        // therefore lasts at least its move ticks. airTime(0.42) is 12. Targets of 3 or less all
        // come out near 0.05, the bottom of the range.
        return hi;
    }

    /** Ticks for a given upward velocity to return to its starting height (at most 200). */
    public static int airTime(double v) {
        double y = 0, vy = v;
        int ticks = 0;
        while (ticks < 200) {
            y += vy;
            vy = (vy - 0.08) * 0.98;
            ticks++;
            // The ticks > 1 guard keeps a start at y = 0 from counting as landed. v = 0 returns 2.
            if (y <= 0 && ticks > 1) return ticks;
        }
        return ticks;
    }

    /**
     * Push a slammed player away from the slammer and upward, and mark it so
     * the new velocity is sent to the client.
     */
    private static void slamKnockback(LivingEntity attacker, ServerPlayer target) {
        Vec3 away = new Vec3(target.m_20185_() - attacker.m_20185_(), 0.0, target.m_20189_() - attacker.m_20189_());
        // With no horizontal offset there is no direction to normalise, so the attacker's facing
        // is used.
        if (away.m_82556_() < 1.0E-4) {
            // Directly under/over it — push along its own facing.
            away = Vec3.m_82498_(0.0f, attacker.m_146908_());
        }
        away = away.m_82541_().m_82490_(HitIndicatorConfig.SLAM_KNOCKBACK.get());
        target.m_5997_(away.f_82479_, HitIndicatorConfig.SLAM_LAUNCH.get(), away.f_82481_);
        target.f_19864_ = true;
    }

    /** Resolve a particle spec (command syntax) to parsed particle options, or null. */
    private static ParticleOptions particle(ServerLevel level, String spec) {
        if (spec == null || spec.isBlank()) return null;
        // Unparsable specs are cached as null too, so each is logged once per cache lifetime. Past
        // 256 entries the whole cache is dropped.
        if (PARTICLE_CACHE.size() > 256) PARTICLE_CACHE.clear(); // bound the cache
        // containsKey is used, not a null check, because null is a stored result.
        if (PARTICLE_CACHE.containsKey(spec)) return PARTICLE_CACHE.get(spec);
        ParticleOptions result = null;
        try {
            result = ParticleArgument.m_247456_(
                    new StringReader(spec),
                    level.m_9598_().m_255025_(Registries.f_256890_));
        } catch (Exception e) {
            LOGGER.warn("hit_indicator: cannot parse particle '{}': {}", spec, e.getMessage());
        }
        PARTICLE_CACHE.put(spec, result);
        return result;
    }

    private static void playSound(ServerLevel level, LivingEntity at, ForgeConfigSpec.ConfigValue<String> id,
                                  SoundEvent fallback, float volume, float pitch) {
        ResourceLocation rl = ResourceLocation.m_135820_(id.get());
        SoundEvent sound = rl == null ? null : ForgeRegistries.SOUND_EVENTS.getValue(rl);
        // An unknown or malformed id falls back to the built-in sound.
        if (sound == null) sound = fallback;
        level.m_6263_(null, at.m_20185_(), at.m_20186_(), at.m_20189_(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    // ── Stun tracker: keep held entities frozen ───────────────

    private static void tickHeld() {
        if (HELD.isEmpty()) return;
        ObjectIterator<Held> it = HELD.values().iterator();
        while (it.hasNext()) {
            Held h = it.next();
            // A hold of 3 ticks is frozen on the passes where ticksLeft is 2, 1 and 0, and
            // released on the fourth pass.
            if (!h.entity.m_6084_() || --h.ticksLeft < 0) {
                it.remove();
                release(h.entity);
                continue;
            }
            // During its free ticks the entity may still move (only its
            // navigation is stopped); after that it is held in place.
            if (h.freeTicks > 0) {
                h.freeTicks--;
                if (h.entity instanceof Mob mob) mob.m_21573_().m_26573_();
            } else {
                holdInPlace(h.entity);
            }
            if (HitIndicatorConfig.HOLD_STOPS_AI.get()) {
                // ticksLeft + 1 keeps the brain memory alive at least until release erases it.
                suspend(h.entity, h.ticksLeft + 1);
            }
        }
    }

    // Disable the mob's MOVE and LOOK goals and set a timed brain memory that
    // expires with the hold.
    private static void suspend(LivingEntity entity, int ttlTicks) {
        if (!(entity instanceof Mob mob)) return;
        mob.f_21345_.m_25355_(Goal.Flag.MOVE);
        mob.f_21345_.m_25355_(Goal.Flag.LOOK);
        // The memory is only set when the brain registers it.
        if (mob.m_6274_().m_21876_(MemoryModuleType.f_26373_,
                MemoryStatus.REGISTERED)) {
            // A timed memory needs at least one tick.
            mob.m_6274_().m_21882_(MemoryModuleType.f_26373_,
                    true, Math.max(1, ttlTicks));
        }
    }

    // Undo suspend(): re-enable MOVE and LOOK goals and erase the memory.
    private static void release(LivingEntity entity) {
        if (!(entity instanceof Mob mob)) return;
        mob.f_21345_.m_25374_(Goal.Flag.MOVE);
        mob.f_21345_.m_25374_(Goal.Flag.LOOK);
        mob.m_6274_().m_21936_(MemoryModuleType.f_26373_);
    }

    /** How many pending hits target this player. */
    static int pendingOn(ServerPlayer victim) {
        if (PENDING.isEmpty()) return 0;
        int n = 0;
        for (PendingHit hit : PENDING.values()) {
            if (hit.victim == victim) n++;
        }
        return n;
    }

    /** END_VANISH: abort — the hit missed or the pair is gone. */
    static void sendCancel(ServerPlayer victim, int attackerId) {
        sendEnd(victim, attackerId, HitIndicatorNetwork.END_VANISH);
    }

    /**
     * Tell the victim's HUD a windup ended, with its reason — see
     * {@link HitIndicatorNetwork#sendWindupEnd}. Skipped for removed or
     * disconnected players.
     */
    private static void sendEnd(ServerPlayer victim, int attackerId, int reason) {
        if (victim.m_213877_() || victim.f_8906_ == null) return;
        HitIndicatorNetwork.sendWindupEnd(victim, attackerId, reason);
    }

    static boolean isExcluded(LivingEntity attacker) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(attacker.m_6095_());
        return id != null && HitIndicatorConfig.EXCLUDED_ENTITIES.get().contains(id.toString());
    }

    /** Entity types that never roll heavy moves. */
    private static boolean isHeavyExcluded(LivingEntity attacker) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(attacker.m_6095_());
        return id != null && HitIndicatorConfig.HEAVY_EXCLUDED_ENTITIES.get().contains(id.toString());
    }

    /** Stop the attacker's navigation and horizontal motion, if freezing is enabled. */
    static void holdInPlace(LivingEntity attacker) {
        if (!HitIndicatorConfig.FREEZE_ATTACKER.get()) return;
        if (attacker instanceof Mob mob) {
            mob.m_21573_().m_26573_();
        }
        // Horizontal motion braked to zero, vertical untouched.
        Vec3 delta = attacker.m_20184_();
        if (delta.f_82479_ != 0.0 || delta.f_82481_ != 0.0) {
            attacker.m_20334_(0.0, delta.f_82480_, 0.0);
        }
    }

    // ── Mod-facing controls ───────────────────────

    public static boolean strike(LivingEntity attacker, ServerPlayer victim, DamageSource source, float amount, HeavyKind heavy, int windupTicks) {
        if (!HitIndicatorConfig.ENABLED.get()) return false;
        if (!attacker.m_6084_()
                || victim.m_7500_() || victim.m_5833_() || victim.m_21224_()
                || attacker.m_9236_() != victim.m_9236_()) return false;
        if (PENDING.containsKey(key(attacker, victim))) return false;
        int t = windupTicks > 0 ? windupTicks : heavy == null ? HitIndicatorConfig.WINDUP_TICKS.get() : switch (heavy) {
            case LUNGE -> HitIndicatorConfig.LUNGE_WINDUP_TICKS.get();
            case SLAM -> HitIndicatorConfig.SLAM_WINDUP_TICKS.get();
            case SURE_HIT -> HitIndicatorConfig.SURE_WINDUP_TICKS.get();
        };
        PENDING_PER_ATTACKER.addTo(attacker.m_19879_(), 1);
        // moveTicks is 0, so struck lunges never rush and struck slams never hop. The hit is
        // scripted and INTERCEPTED is not marked.
        PENDING.put(key(attacker, victim), new PendingHit(attacker, victim, source, amount, true, heavy, 0, t));
        HitIndicatorNetwork.sendWindup(victim, attacker.m_19879_(), t, kindOf(heavy), 0);
        return true;
    }

    public static boolean isWindingUp(LivingEntity attacker) {
        return hasPending(attacker);
    }

    public static int getWindupTicksLeft(LivingEntity attacker) {
        PendingHit hit = pendingFor(attacker);
        // Clamped because ticksLeft goes negative during a lag wait.
        return hit == null ? -1 : Math.max(0, hit.ticksLeft);
    }

    public static HeavyKind getPendingHeavy(LivingEntity attacker) {
        PendingHit hit = pendingFor(attacker);
        return hit == null ? null : hit.heavy;
    }

    public static boolean cancelPendingHit(LivingEntity attacker) {
        if (!hasPending(attacker)) return false;
        List<PendingHit> cancelled = new ArrayList<>();
        ObjectIterator<PendingHit> it = PENDING.values().iterator();
        while (it.hasNext()) {
            PendingHit hit = it.next();
            if (hit.attacker == attacker) {
                it.remove();
                untrack(hit);
                cancelled.add(hit);
            }
        }
        // Notifications run after the walk, so a listener that changes PENDING can't disturb the
        // iterator.
        for (PendingHit hit : cancelled) {
            CrowdControl.resolved(hit.attacker, hit.victim.f_8924_.m_129921_());
            sendCancel(hit.victim, hit.attacker.m_19879_());
            missed(hit);
        }
        return !cancelled.isEmpty();
    }

    // Land tick of the hit being delivered to this victim right now, or -1.
    public static long getDeliveringLandTick(ServerPlayer victim) {
        // The isEmpty check skips the UUID lookup when nothing is being delivered.
        Long t = DELIVERING_LAND.isEmpty() ? null : DELIVERING_LAND.get(victim.m_20148_());
        return t != null ? t : -1L;
    }

    public static void addHeavyListener(HitIndicatorApi.HeavyListener listener) {
        if (listener != null) LISTENERS.add(listener);
    }

    public static HeavyKind getDeliveringHeavy(ServerPlayer victim) {
        return HEAVY_DELIVERING.isEmpty() ? null : HEAVY_DELIVERING.get(victim.m_20148_());
    }

    public static boolean isHeld(LivingEntity entity) {
        if (HELD.isEmpty()) return false;
        Held h = HELD.get(entity.m_19879_());
        // The identity check keeps another entity that now has the same numeric id from being
        // treated as held.
        return h != null && h.entity == entity;
    }

    public static void hold(LivingEntity entity, int ticks) {
        hold(entity, ticks, 0);
    }

    // The mod-facing hold: clear the entity's pending telegraphs first, then
    // register or extend the stun.
    public static void hold(LivingEntity entity, int ticks, int freeTicks) {
        if (ticks <= 0) return;
        // Telegraphs are cancelled first, so a stunned attacker's windups end with a cancel packet
        // instead of landing later.
        cancelPendingHit(entity);
        Held h = HELD.get(entity.m_19879_());
        if (h != null && h.entity == entity) {
            // Re-holding only ever extends the stun and its free ticks. It never shortens them.
            h.ticksLeft = Math.max(h.ticksLeft, ticks);
            h.freeTicks = Math.max(h.freeTicks, freeTicks);
        } else {
            HELD.put(entity.m_19879_(), new Held(entity, ticks, Math.max(0, freeTicks)));
        }
        if (HitIndicatorConfig.HOLD_STOPS_AI.get()) {
            suspend(entity, ticks);
        }
    }

    // ServerStopped — idempotent teardown of everything still tracked.
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // These maps are static, so without clearing they would carry entities and counts from the
        // stopped server into the next.
        PENDING.clear();
        PENDING_PER_ATTACKER.clear();
        INTERCEPTED.clear();
        DELIVERING.clear();
        DELIVERING_LAND.clear();
        HEAVY_DELIVERING.clear();
        HELD.clear();
        CrowdControl.clear();
        STREAKS.clear();
        LAST_HEAVY.clear();
        WAVES.clear();
        PARTICLE_CACHE.clear();
    }
}
