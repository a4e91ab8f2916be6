/*
 * Exercises the public API another mod would use: holding a mob in a stun, scripting a strike with
 * or without a heavy kind, cancelling a pending hit, the lag wait, and clearing everything when
 * the server stops. Each test builds a fresh World, advances it by ticks and reads the windup and
 * end packets the victim was sent. A static Forge listener records what the API reports about a
 * delivery while that delivery is in progress. The test that registers it must set victim first,
 * because the listener asks about that player.
 */
package com.wellevo.hit_indicator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellevo.hit_indicator.api.HitIndicatorApi;
import com.wellevo.hit_indicator.api.HitIndicatorApi.HeavyKind;
import com.wellevo.hit_indicator.client.WindupTracker;
import com.wellevo.hit_indicator.network.HitIndicatorNetwork;
import com.wellevo.hit_indicator.server.CrowdControl;
import com.wellevo.hit_indicator.server.ShotInterceptor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ApiTest {
    /**
     * Filled by onDamage and cleared after each test, with one entry per damage event: the land
     * tick, a space, then the heavy kind.
     */
    static final List<String> SEEN = new ArrayList<>();
    /**
     * The player that onDamage asks about; it is static because the listener is a static method
     * registered by class.
     */
    static ServerPlayer victim;

    /** What another mod sees from inside a delivery. */
    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        // These readings only mean something during a delivery; the lunge test checks that
        // afterwards they give -1 and null.
        SEEN.add(HitIndicatorApi.getDeliveringLandTick(victim) + " " + HitIndicatorApi.getDeliveringHeavy(victim));
    }

    @AfterEach
    void reset() {
        SEEN.clear();
        // Restores a lag wait that never defers, since one test installs a wait that always does
        // and the setting outlives its World.
        HitIndicatorApi.setLagWait((p, t) -> false);
    }

    @Test
    void aHeldMobStandsStunnedAndCannotSwingUntilReleased() throws Exception {
        try (World w = new World()) {
            Zombie zombie = w.zombie(1.5, 0.0);
            zombie.m_21573_().m_26519_(0.0, 0.0, 0.0, 1.0);
            // A twenty-tick stun: the MOVE and LOOK goal flags are disabled at once, m_7327_
            // returns false, no windup packet is sent, and the navigation order given just before
            // stops within one tick.
            HitIndicatorApi.hold(zombie, 20);
            assertTrue(HitIndicatorApi.isHeld(zombie));
            assertTrue(zombie.f_21345_.isDisabled(Goal.Flag.MOVE) && zombie.f_21345_.isDisabled(Goal.Flag.LOOK));
            assertFalse(zombie.m_7327_(w.player));
            assertTrue(w.windups(w.player).isEmpty());
            w.tick(1);
            assertTrue(zombie.m_21573_().m_26571_());
            assertEquals(0.0, zombie.m_20184_().f_82479_);
            // One tick plus twenty ends the hold; the player still has 20 health because the held
            // zombie never swung.
            w.tick(20);
            assertFalse(HitIndicatorApi.isHeld(zombie));
            assertFalse(zombie.f_21345_.isDisabled(Goal.Flag.MOVE) || zombie.f_21345_.isDisabled(Goal.Flag.LOOK));
            assertEquals(20.0F, w.player.getHealth());
        }
    }

    @Test
    void earlyWakeTicksLeaveAHeldMobFreeToMoveFirst() throws Exception {
        try (World w = new World()) {
            Zombie zombie = w.zombie(1.5, 0.0);
            // The extra 5 lets the held zombie keep its own motion for five ticks: a velocity of
            // 0.5 still moves it after tick 5 and is zeroed on tick 6.
            HitIndicatorApi.hold(zombie, 20, 5);
            zombie.m_20334_(0.5, 0.0, 0.0);
            w.tick(5);
            assertTrue(zombie.m_20184_().f_82479_ > 0.0);
            w.tick(1);
            assertEquals(0.0, zombie.m_20184_().f_82479_);
        }
    }

    @Test
    void anotherModStrikesAScriptedHeavyAndReadsItsDelivery() throws Exception {
        try (World w = new World()) {
            victim = w.player;
            MinecraftForge.EVENT_BUS.register(ApiTest.class);
            Zombie zombie = w.zombie(1.5, 0.0);
            DamageSource source = new DamageSource(DamageType.MOB_ATTACK, zombie, zombie);
            // Expected packet: 12 windup ticks, the lunge kind, 0 in the fourth field and 11 in
            // the last, which the listener reads as the land tick. Health then falls from 20 to
            // 12, twice the 4.0 passed, and both delivery readings reset once the hit is done.
            assertTrue(HitIndicatorApi.strike(zombie, w.player, source, 4.0F, HeavyKind.LUNGE, 12));
            assertEquals(new HitIndicatorNetwork.S2CWindupPacket(zombie.m_19879_(), 12, HitIndicatorNetwork.KIND_LUNGE, 0, 11),
                    w.windups(w.player).get(0));
            w.tick(2);
            assertTrue(HitIndicatorApi.isWindingUp(zombie));
            // Two ticks into a 12-tick windup leave 10.
            assertEquals(10, HitIndicatorApi.getWindupTicksLeft(zombie));
            assertEquals(HeavyKind.LUNGE, HitIndicatorApi.getPendingHeavy(zombie));
            w.tick(10);
            assertEquals(12.0F, w.player.getHealth());
            assertEquals(List.of("11 LUNGE"), SEEN);
            assertEquals(-1L, HitIndicatorApi.getDeliveringLandTick(w.player));
            assertNull(HitIndicatorApi.getDeliveringHeavy(w.player));
            assertFalse(HitIndicatorApi.isWindingUp(zombie));
        }
    }

    @Test
    void aStrikeWithNoHeavyKindIsANormalScriptedWindup() throws Exception {
        try (World w = new World()) {
            Zombie zombie = w.zombie(1.5, 0.0);
            DamageSource source = new DamageSource(DamageType.MOB_ATTACK, zombie, zombie);
            // A null heavy kind gives a plain MELEE windup of the 6 ticks asked for, which lands
            // for the full 4.5 and leaves 15.5.
            assertTrue(HitIndicatorApi.strike(zombie, w.player, source, 4.5F, null, 6));
            w.tick(1);
            WindupTracker.Windup windup = WindupTracker.active().get(zombie.m_19879_());
            assertEquals(WindupTracker.Kind.MELEE, windup.kind);
            assertEquals(6, windup.durationTicks);
            w.tick(5);
            assertEquals(15.5F, w.player.getHealth());
            // A duration of 0 falls back to the configured WINDUP_TICKS, which the second packet
            // sent shows.
            assertTrue(HitIndicatorApi.strike(zombie, w.player, source, 4.5F, null, 0));
            assertEquals(HitIndicatorConfig.WINDUP_TICKS.get(), w.windups(w.player).get(1).windupTicks());
        }
    }

    @Test
    void cancellingAPendingHitEndsItsTelegraph() throws Exception {
        try (World w = new World()) {
            List<LivingEntity> missed = new ArrayList<>();
            HitIndicatorApi.addHeavyListener(new HitIndicatorApi.HeavyListener() {
                @Override
                public void onHitMissed(LivingEntity attacker, ServerPlayer victim) { missed.add(attacker); }
            });
            Zombie zombie = w.zombie(1.5, 0.0);
            zombie.m_7327_(w.player);
            // Cancelling returns true once and false afterwards because the pending hit is gone;
            // the victim gets an END_VANISH end, listeners get onHitMissed, and no damage follows
            // in the next ten ticks.
            assertTrue(HitIndicatorApi.cancelPendingHit(zombie));
            assertFalse(HitIndicatorApi.cancelPendingHit(zombie));
            assertEquals(HitIndicatorNetwork.END_VANISH, w.ends(w.player).get(0).reason());
            assertEquals(List.of(zombie), missed);
            w.tick(10);
            assertEquals(20.0F, w.player.getHealth());
        }
    }

    @Test
    void theLagWaitDefersADeliveryAtMostTenTicks() throws Exception {
        try (World w = new World()) {
            // The wait always answers yes, so the plain 10-tick swing has not landed by tick 10;
            // its 3 damage arrives within the next nine ticks, which shows the deferral is capped.
            HitIndicatorApi.setLagWait((p, landTick) -> true);
            w.zombie(1.5, 0.0).m_7327_(w.player);
            w.tick(10);
            assertEquals(20.0F, w.player.getHealth());
            w.tick(9);
            assertEquals(17.0F, w.player.getHealth());
        }
    }

    @Test
    void stoppingTheServerDropsEveryPendingHitShotStunAndCrowdRecord() throws Exception {
        // This World is not in try-with-resources because the checks must run after close.
        World w = new World();
        HitIndicatorConfig.CROWD_ENABLED.set(true);
        // With at most one crowd attacker, the second zombie to swing is held back while the first
        // winds up.
        HitIndicatorConfig.CROWD_MAX_ATTACKERS.set(1);
        w.tick(1);
        Zombie swinging = w.zombie(1.5, 0.0);
        Zombie waiting = w.zombie(-1.5, 0.0);
        Zombie stunned = w.zombie(0.0, 1.5);
        // Spawning an arrow owned by the skeleton starts a shot windup for it; the check below
        // confirms that all four kinds of record exist before close.
        Skeleton skeleton = w.mob(new Skeleton(w.level), new Skeleton(w.mc.f_91073_), 8.0, 0.0);
        swinging.m_7327_(w.player);
        waiting.m_7327_(w.player);
        HitIndicatorApi.hold(stunned, 100);
        w.level.m_7967_(new Arrow(w.level, skeleton));
        assertTrue(CrowdControl.holdingBack(waiting) && ShotInterceptor.isWindingUp(skeleton.m_19879_()));
        w.close();
        assertFalse(HitIndicatorApi.isWindingUp(swinging));
        assertFalse(CrowdControl.holdingBack(waiting));
        assertFalse(HitIndicatorApi.isHeld(stunned));
        assertFalse(ShotInterceptor.isWindingUp(skeleton.m_19879_()));
    }
}
