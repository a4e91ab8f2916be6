/*
 * Covers heavy attacks: lunges that close the distance, slams that hit every player near the
 * landing, sure hits that ignore a dodge, and how dodges, parries, whiffs and negated hits change
 * what happens. heavyWorld turns heavy attacks on at full chance and registers this class's parry
 * listener, so a natural zombie swing becomes a heavy whose kind follows the slam share. A
 * listener added once in the static block records every outcome in OUTCOMES. After each test,
 * reset clears OUTCOMES, the parry flag and the dodge check.
 */
package com.wellevo.hit_indicator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellevo.hit_indicator.api.HitIndicatorApi;
import com.wellevo.hit_indicator.api.HitIndicatorApi.HeavyKind;
import com.wellevo.hit_indicator.network.HitIndicatorNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HeavyAttackTest {
    /**
     * One string per listener callback, in the order the outcomes fire.
     */
    static final List<String> OUTCOMES = new ArrayList<>();
    /**
     * While true, parry cancels every LivingAttackEvent, so a delivered hit is negated.
     */
    static boolean parrying;

    static {
        // Added in a static block so it is registered once for the class rather than once per
        // test; each callback appends landed, dodged or parried with the kind, or missed.
        HitIndicatorApi.addHeavyListener(new HitIndicatorApi.HeavyListener() {
            @Override
            public void onHeavyLanded(LivingEntity attacker, ServerPlayer victim, HeavyKind kind) { OUTCOMES.add("landed " + kind); }
            @Override
            public void onHeavyDodged(LivingEntity attacker, ServerPlayer victim, HeavyKind kind) { OUTCOMES.add("dodged " + kind); }
            @Override
            public void onHeavyParried(LivingEntity attacker, ServerPlayer victim, HeavyKind kind) { OUTCOMES.add("parried " + kind); }
            @Override
            public void onHitMissed(LivingEntity attacker, ServerPlayer victim) { OUTCOMES.add("missed"); }
        });
    }

    /** Another mod's parry: it cancels the hit as it is delivered. */
    @SubscribeEvent
    public static void parry(LivingAttackEvent event) {
        if (parrying) event.setCanceled(true);
    }

    @AfterEach
    void reset() {
        OUTCOMES.clear();
        parrying = false;
        // Clears the dodge check that two tests set to always dodge.
        HitIndicatorApi.setDodgeCheck(null);
    }

    private static World heavyWorld(double slamShare) throws Exception {
        World w = new World();
        HitIndicatorConfig.HEAVY_ENABLED.set(true);
        // A base chance and cap of 1.0 make an eligible swing heavy; a slam share of 1.0 gives a
        // slam and 0.0 a lunge.
        HitIndicatorConfig.HEAVY_BASE_CHANCE.set(1.0);
        HitIndicatorConfig.HEAVY_CHANCE_CAP.set(1.0);
        HitIndicatorConfig.HEAVY_SLAM_SHARE.set(slamShare);
        MinecraftForge.EVENT_BUS.register(HeavyAttackTest.class);
        return w;
    }

    @Test
    void aLungeRushesTheVictimAndHitsHardWithItsEffects() throws Exception {
        try (World w = heavyWorld(0.0)) {
            Zombie zombie = w.zombie(4.0, 0.0);
            zombie.m_7327_(w.player);
            // A 20-tick lunge with 6 move ticks, landing at w.level.m_46467_() plus 19.
            assertEquals(new HitIndicatorNetwork.S2CWindupPacket(zombie.m_19879_(), 20, HitIndicatorNetwork.KIND_LUNGE, 6,
                    w.level.m_46467_() + 19), w.windups(w.player).get(0));
            w.tick(14);
            // For the first 14 ticks the zombie stays at x 4.0; in the last 6 it rushes to under
            // 2.0 and hits for 6, twice a plain swing's 3, adding weakness and slowness.
            assertEquals(4.0, zombie.m_20185_());
            w.tick(6);
            assertTrue(zombie.m_20185_() < 2.0);
            assertEquals(14.0F, w.player.getHealth());
            assertNotNull(w.player.getEffect(MobEffects.WEAKNESS));
            assertNotNull(w.player.getEffect(MobEffects.MOVEMENT_SLOWDOWN));
            assertEquals(List.of("landed LUNGE"), OUTCOMES);
        }
    }

    @Test
    void aLungeThatStaysOutOfReachWhiffsAndTheAttackerRecovers() throws Exception {
        try (World w = heavyWorld(0.0)) {
            // At 15 blocks the lunge cannot reach.
            Zombie zombie = w.zombie(15.0, 0.0);
            zombie.m_7327_(w.player);
            w.tick(20);
            assertEquals(20.0F, w.player.getHealth());
            // The whiff ends the windup with END_WHIFF and reports onHitMissed rather than a
            // dodge.
            assertEquals(HitIndicatorNetwork.END_WHIFF, w.ends(w.player).get(0).reason());
            assertEquals(List.of("missed"), OUTCOMES);
            // The recovering zombie is still held 40 ticks in and is free on tick 41.
            w.tick(20);
            assertTrue(HitIndicatorApi.isHeld(zombie));
            w.tick(1);
            assertTrue(!HitIndicatorApi.isHeld(zombie));
        }
    }

    @Test
    void aSlamComesDownOnTheLastTickAndHitsEveryPlayerAroundIt() throws Exception {
        try (World w = heavyWorld(1.0)) {
            Zombie zombie = w.zombie(1.5, 0.0);
            // With the zombie at 1.5, near is 2 blocks from it and far is 4.5.
            ServerPlayer near = w.player(3.5, 0.0);
            ServerPlayer far = w.player(6.0, 0.0);
            zombie.m_7327_(w.player);
            assertEquals(HitIndicatorNetwork.KIND_SLAM, w.windups(w.player).get(0).kind());
            // After 19 ticks the zombie is raised above y 1.0; it stays up without doing damage
            // until the 25th tick, when it comes down to y 0.
            w.tick(19);
            assertTrue(zombie.m_20186_() > 1.0);
            w.tick(5);
            assertEquals(20.0F, w.player.getHealth());
            w.tick(1);
            assertEquals(0.0, zombie.m_20186_(), 0.01);
            // The victim and near each lose 6, while far, at 4.5 blocks, is untouched.
            assertEquals(14.0F, w.player.getHealth());
            assertEquals(14.0F, near.getHealth());
            assertEquals(20.0F, far.getHealth());
            // Knockback points away from the landing: near, on the +x side, is thrown out and up,
            // and the victim at x 0 is pushed toward -x.
            assertTrue(near.m_20184_().f_82479_ > 0.5 && near.m_20184_().f_82480_ > 0.3);
            assertTrue(w.player.m_20184_().f_82479_ < -0.5);
            // The impact shows as 24 poof particles and the f_11668_ sound.
            assertEquals(24, w.level.particles.stream().filter(p -> p.options() == ParticleTypes.POOF).count());
            assertTrue(w.level.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.f_11668_));
            w.tick(3);
            // Three ticks later, stone block particles appear at ground level; one tick after that
            // the count is unchanged, so no further ring was added.
            assertTrue(w.level.particles.stream().anyMatch(p -> p.options() instanceof BlockParticleOption b
                    && b.state() == BlockState.STONE && p.y() == 0.0));
            long threeRings = w.level.particles.stream().filter(p -> p.options() instanceof BlockParticleOption).count();
            w.tick(1);
            assertEquals(threeRings, w.level.particles.stream().filter(p -> p.options() instanceof BlockParticleOption).count());
        }
    }

    @Test
    void aDodgedHeavyStunsTheAttacker() throws Exception {
        try (World w = heavyWorld(0.0)) {
            // A dodge check that always answers yes dodges the lunge.
            HitIndicatorApi.setDodgeCheck(p -> true);
            Zombie zombie = w.zombie(1.5, 0.0);
            zombie.m_7327_(w.player);
            w.tick(20);
            assertEquals(20.0F, w.player.getHealth());
            assertEquals(HitIndicatorNetwork.END_DODGED, w.ends(w.player).get(0).reason());
            assertEquals(List.of("dodged LUNGE"), OUTCOMES);
            // Eighty ticks on, the dodged zombie is still held in its stun.
            w.tick(60);
            assertTrue(HitIndicatorApi.isHeld(zombie));
        }
    }

    @Test
    void aWhiffedHeavyCancelsItsAttackersOtherHitAndTheTickGoesOn() throws Exception {
        try (World w = heavyWorld(0.0)) {
            Zombie zombie = w.zombie(15.0, 0.0);
            ServerPlayer other = w.player(0.0, 5.0);
            DamageSource source = new DamageSource(DamageType.MOB_ATTACK, zombie, zombie);
            // The heavy on each pair in turn, so the other hit comes after it in one of the tick's walks.
            for (boolean heavyOnPlayer : new boolean[] { true, false }) {
                // The heavy is 3 ticks long and whiffs at 15 blocks; the plain hit on the other
                // pair is 30 ticks long, so it is still pending when the whiff happens.
                assertTrue(HitIndicatorApi.strike(zombie, w.player, source, 4.0F, heavyOnPlayer ? HeavyKind.LUNGE : null, heavyOnPlayer ? 3 : 30));
                assertTrue(HitIndicatorApi.strike(zombie, other, source, 4.0F, heavyOnPlayer ? null : HeavyKind.LUNGE, heavyOnPlayer ? 30 : 3));
                w.tick(4);
                List<HitIndicatorNetwork.S2CWindupCancelPacket> ends = w.ends(heavyOnPlayer ? other : w.player);
                // The whiff ends the other pending hit with END_VANISH and leaves the zombie held
                // with no windup.
                assertEquals(HitIndicatorNetwork.END_VANISH, ends.get(ends.size() - 1).reason());
                assertTrue(!HitIndicatorApi.isWindingUp(zombie) && HitIndicatorApi.isHeld(zombie));
            }
            w.tick(30);
            // Each round gives two misses, the whiff and the vanished hit, and nobody takes damage
            // even after the 30-tick hits would have landed.
            assertEquals(List.of("missed", "missed", "missed", "missed"), OUTCOMES);
            assertEquals(20.0F, w.player.getHealth());
            assertEquals(20.0F, other.getHealth());
        }
    }

    @Test
    void aSureHitIgnoresTheDodgeAndAParriedOneStunsTheAttacker() throws Exception {
        for (boolean parried : new boolean[] { false, true }) {
            try (World w = heavyWorld(0.0)) {
                // A heavy chance of 0 with a sure chance of 1.0 makes the swing a sure hit.
                HitIndicatorConfig.HEAVY_BASE_CHANCE.set(0.0);
                HitIndicatorConfig.SURE_ENABLED.set(true);
                HitIndicatorConfig.SURE_BASE_CHANCE.set(1.0);
                HitIndicatorConfig.SURE_CHANCE_CAP.set(1.0);
                // Every dodge would succeed, yet the sure hit still lands unless it is parried.
                HitIndicatorApi.setDodgeCheck(p -> true);
                Zombie zombie = w.zombie(1.5, 0.0);
                zombie.m_7327_(w.player);
                assertEquals(HitIndicatorNetwork.KIND_SURE, w.windups(w.player).get(0).kind());
                parrying = parried;
                w.tick(16);
                // A landed sure hit takes 3.75, which is 1.25 times the plain 3; a parried one
                // does no damage, stuns the zombie and ends with END_PARRIED.
                assertEquals(parried ? 20.0F : 16.25F, w.player.getHealth());
                assertEquals(List.of((parried ? "parried " : "landed ") + "SURE_HIT"), OUTCOMES);
                assertEquals(parried, HitIndicatorApi.isHeld(zombie));
                if (parried) assertEquals(HitIndicatorNetwork.END_PARRIED, w.ends(w.player).get(0).reason());
                OUTCOMES.clear();
            }
        }
    }

    @Test
    void negatedHitsRaiseTheHeavyChanceUpToItsCapAndADodgeResetsIt() throws Exception {
        for (boolean dodge : new boolean[] { false, true }) {
            try (World w = heavyWorld(0.0)) {
                // The base chance is 0 with a ramp of 1.0 per negated hit: the first swing is
                // parried, and the cap of 0 set before the second keeps that swing plain too.
                HitIndicatorConfig.HEAVY_BASE_CHANCE.set(0.0);
                HitIndicatorConfig.HEAVY_RAMP_PER_NEGATED_HIT.set(1.0);
                Zombie zombie = w.zombie(1.5, 0.0);
                parrying = true;
                zombie.m_7327_(w.player);
                w.tick(10);
                HitIndicatorConfig.HEAVY_CHANCE_CAP.set(0.0);
                zombie.m_7327_(w.player);
                w.tick(10);
                if (dodge) {
                    HitIndicatorApi.setDodgeCheck(p -> true);
                    zombie.m_7327_(w.player);
                    w.tick(10);
                }
                // With the cap back at 1.0, the ramped chance turns this swing into a lunge; when
                // a dodge comes first it resets the chance, and the swing stays kind 0.
                HitIndicatorConfig.HEAVY_CHANCE_CAP.set(1.0);
                zombie.m_7327_(w.player);
                assertEquals(dodge ? List.of(0, 0, 0, 0) : List.of(0, 0, HitIndicatorNetwork.KIND_LUNGE),
                        w.windups(w.player).stream().map(HitIndicatorNetwork.S2CWindupPacket::kind).toList());
            }
        }
    }

    @Test
    void theVictimCooldownKeepsASecondHeavyOffThePlayer() throws Exception {
        try (World w = heavyWorld(0.0)) {
            // Two zombies swing at one player at full heavy chance, but only the first becomes a
            // lunge and the second stays plain melee.
            w.zombie(1.5, 0.0).m_7327_(w.player);
            w.zombie(-1.5, 0.0).m_7327_(w.player);
            assertEquals(List.of(HitIndicatorNetwork.KIND_LUNGE, HitIndicatorNetwork.KIND_MELEE),
                    w.windups(w.player).stream().map(HitIndicatorNetwork.S2CWindupPacket::kind).toList());
        }
    }
}
