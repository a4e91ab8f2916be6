/*
 * Checks the client side of telegraphs: the tracker's sound cues, how it handles end reasons, gone
 * attackers and logout, the indicator quads drawn each frame, camera shake from slams, and the
 * freezing of an attacker's animation. A windup reaches the client either from a real zombie swing
 * on the server or from a packet sent directly through HitIndicatorNetwork. Each test then
 * advances the World by ticks and inspects the client sounds, the active windup map, the recorded
 * draw calls or the camera angles.
 */
package com.wellevo.hit_indicator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.Tesselator;
import com.wellevo.hit_indicator.client.WindupTracker;
import com.wellevo.hit_indicator.network.HitIndicatorNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

class ClientJobsTest {

    private static List<String> sounds(World w) {
        // Keeps only the part of each sound path after its last dot, so a path such as a.b.sweep
        // reads as sweep.
        return w.mc.f_91073_.sounds.stream().map(s -> s.sound().location().path().replaceAll(".*\\.", "")).toList();
    }

    /** Each quad of one frame: its texture, colour and alpha, and its width. */
    private static List<String> frame(World w) {
        // Tesselator keeps every draw, so the size is noted first and the loop reads only what
        // this one render adds.
        List<Tesselator.Draw> draws = Tesselator.m_85913_().draws;
        int from = draws.size();
        w.mc.render(1.0F);
        List<String> quads = new ArrayList<>();
        for (Tesselator.Draw d : draws.subList(from, draws.size())) {
            // Vertices come in fours, one quad each; fields 5 to 8 of the first vertex are written
            // out as colour and alpha, and the distance from the first vertex to the fourth as the
            // width.
            for (int i = 0; i < d.vertices().size(); i += 4) {
                float[] a = d.vertices().get(i), b = d.vertices().get(i + 3);
                // The texture is cut to its file name without folders or .png, so
                // textures/x/ring.png becomes ring.
                quads.add(String.format("%s %.2f %.2f %.2f %.2f %.2f", d.texture().path().replaceAll(".*/|\\.png", ""),
                        a[5], a[6], a[7], a[8], Math.hypot(Math.hypot(b[0] - a[0], b[1] - a[1]), b[2] - a[2])));
            }
        }
        return quads;
    }

    @Test
    void theTrackerPlaysAMeleeWindupsCuesAndDropsItAfterItsFade() throws Exception {
        try (World w = new World()) {
            Zombie zombie = w.zombie(1.5, 0.0);
            // The start sound plays as soon as the windup arrives, before any tick.
            zombie.m_7327_(w.player);
            assertEquals(List.of("sweep"), sounds(w));
            w.tick(13);
            // Thirteen ticks add three hats, a bell and another hat; the windup stays tracked
            // through its fade and is gone one tick later.
            assertEquals(List.of("sweep", "hat", "hat", "hat", "bell", "hat"), sounds(w));
            assertTrue(WindupTracker.active().containsKey(zombie.m_19879_()));
            w.tick(1);
            assertTrue(WindupTracker.active().isEmpty());
        }
    }

    @Test
    void heavyAndRangedWindupsHaveTheirOwnCuesAndNotch() throws Exception {
        try (World w = new World()) {
            Zombie lunge = w.zombie(1.5, 0.0);
            // An 8-tick lunge with 3 in the fourth field adds bass and banjo after the sweep, then
            // basedrum cues in place of the melee hats and bell.
            HitIndicatorNetwork.sendWindup(w.player, lunge.m_19879_(), 8, HitIndicatorNetwork.KIND_LUNGE, 3);
            w.tick(7);
            assertEquals(List.of("sweep", "bass", "banjo", "basedrum", "basedrum", "basedrum"), sounds(w));
            w.mc.f_91073_.sounds.clear();
            Zombie shooter = w.zombie(-1.5, 0.0);
            // The boolean form marks a ranged windup, here of 4 ticks: loading_start, one hat,
            // then shoot within three ticks.
            HitIndicatorNetwork.sendWindup(w.player, shooter.m_19879_(), 4, true);
            w.tick(3);
            assertEquals(List.of("loading_start", "hat", "shoot"), sounds(w));
        }
    }

    @Test
    void anEndIsKeptWithItsSoundOrDropsTheWindup() throws Exception {
        try (World w = new World()) {
            // Indexed by end reason; reason 0 has no sound.
            String[] expected = { null, "block", "nodamage", "place" };
            // Each reason gets its own zombie, so no two windups share an id.
            for (int reason = 0; reason <= 3; reason++) {
                Zombie zombie = w.zombie(1.5, reason);
                HitIndicatorNetwork.sendWindup(w.player, zombie.m_19879_(), 10, false);
                w.mc.f_91073_.sounds.clear();
                HitIndicatorNetwork.sendWindupEnd(w.player, zombie.m_19879_(), reason);
                WindupTracker.Windup windup = WindupTracker.active().get(zombie.m_19879_());
                // Reason 0 removes the windup at once; reasons 1 to 3 keep it with end set to the
                // reason and play the matching sound.
                assertEquals(reason == 0 ? null : reason, windup == null ? null : windup.end);
                assertEquals(reason == 0 ? List.of() : List.of(expected[reason]), sounds(w));
            }
        }
    }

    @Test
    void windupsOfAGoneAttackerAreDroppedAndLoggingOutClearsAll() throws Exception {
        try (World w = new World()) {
            Zombie gone = w.zombie(1.5, 0.0);
            Zombie staying = w.zombie(-1.5, 0.0);
            gone.m_7327_(w.player);
            staying.m_7327_(w.player);
            // Discarding only the client copy of the entity is enough for the next tick to drop
            // its windup.
            w.mc.f_91073_.m_6815_(gone.m_19879_()).discard();
            w.tick(1);
            assertEquals(List.of(staying.m_19879_()), List.copyOf(WindupTracker.active().keySet()));
            // Disconnecting empties the tracker even while a windup is still running.
            w.mc.disconnect();
            assertTrue(WindupTracker.active().isEmpty());
        }
    }

    @Test
    void cuesAreSilencedBySettingsAndNothingAdvancesWhilePaused() throws Exception {
        // Setting 0 pauses the game with sound on, setting 1 turns sounds off, and setting 2 keeps
        // them on at volume 0.
        for (int setting = 0; setting < 3; setting++) {
            try (World w = new World()) {
                HitIndicatorConfig.SOUNDS_ENABLED.set(setting != 1);
                HitIndicatorConfig.SOUND_VOLUME.set(setting == 2 ? 0.0 : 1.0);
                w.mc.paused = setting == 0;
                w.zombie(1.5, 0.0).m_7327_(w.player);
                w.tick(9);
                // When paused, only the start sound played on arrival is heard and nine ticks
                // bring no cues; volume 0 is as silent as the off switch.
                assertEquals(setting == 0 ? List.of("sweep") : List.of(), sounds(w));
                w.mc.paused = false;
            }
        }
    }

    @Test
    void theIndicatorShrinksItsRingTurnsAmberInTheNotchAndBurstsWhenTheHitLands() throws Exception {
        try (World w = new World()) {
            w.zombie(1.5, 0.0).m_7327_(w.player);
            // First frame: a shadow, the amber notch ring at alpha 0.55 and width 0.70, the white
            // countdown ring at width 1.26, and the icon.
            assertEquals(List.of("shadow 1.00 1.00 1.00 0.40 0.78", "ring 1.00 0.80 0.25 0.55 0.70",
                    "ring 1.00 1.00 1.00 0.65 1.26", "icon 1.00 1.00 1.00 0.90 0.34"), frame(w));
            w.tick(6);
            // Six ticks in, the third quad is the amber ring, still 0.70 wide, brightened to alpha
            // 0.90.
            assertEquals("ring 1.00 0.80 0.25 0.90 0.70", frame(w).get(2));
            w.tick(4);
            // After ten ticks the hit has landed: the white ring is gone, a red ring 0.57 wide
            // shows the burst, and the shadow and icon dim to 0.30 and 0.75.
            assertEquals(List.of("shadow 1.00 1.00 1.00 0.30 0.78", "ring 1.00 0.20 0.15 0.75 0.57",
                    "icon 1.00 1.00 1.00 0.75 0.34"), frame(w));
        }
    }

    @Test
    void eachKindAndScaleHasItsRingAndEachEndItsFade() throws Exception {
        try (World w = new World()) {
            // With the notch off, the second quad of each frame is the kind's own ring, and scale
            // 2.0 makes each one 2.61 wide.
            HitIndicatorConfig.SHOW_PARRY_NOTCH.set(false);
            HitIndicatorConfig.INDICATOR_SCALE.set(2.0);
            int[] kinds = { HitIndicatorNetwork.KIND_RANGED, HitIndicatorNetwork.KIND_SLAM, HitIndicatorNetwork.KIND_SURE };
            List<String> rings = new ArrayList<>();
            for (int kind : kinds) {
                Zombie zombie = w.zombie(1.5, 0.0);
                HitIndicatorNetwork.sendWindup(w.player, zombie.m_19879_(), 20, kind, 0);
                rings.add(frame(w).get(1));
                // Cancelling clears this windup, so only the next kind's ring is drawn.
                HitIndicatorNetwork.sendWindupCancel(w.player, zombie.m_19879_());
            }
            // In order ranged, slam and sure, the rings are pale blue, red and blue.
            assertEquals(List.of("ring 0.50 0.80 1.00 0.65 2.61", "ring 1.00 0.22 0.18 0.85 2.61",
                    "ring 0.30 0.55 1.00 0.85 2.61"), rings);
            HitIndicatorConfig.INDICATOR_SCALE.set(1.0);
            List<String> fades = new ArrayList<>();
            // Each reason gets a 2-tick windup whose end is set before it runs out; the frame is
            // read two ticks later, during the fade.
            for (int reason = 1; reason <= 3; reason++) {
                Zombie zombie = w.zombie(1.5, 0.0);
                HitIndicatorNetwork.sendWindup(w.player, zombie.m_19879_(), 2, false);
                HitIndicatorNetwork.sendWindupEnd(w.player, zombie.m_19879_(), reason);
                w.tick(2);
                fades.add(frame(w).get(1));
                HitIndicatorNetwork.sendWindupCancel(w.player, zombie.m_19879_());
            }
            // Reasons 1 and 3 leave a 0.72-wide ring at alpha 0.75, white and light blue, while
            // reason 2 leaves a grey ring, narrower at 0.42 and fainter at 0.52.
            assertEquals(List.of("ring 1.00 1.00 1.00 0.75 0.72", "ring 0.60 0.60 0.60 0.52 0.42",
                    "ring 0.60 0.80 1.00 0.75 0.72"), fades);
        }
    }

    @Test
    void nothingIsDrawnForADeadAttackerOrBeyond48Blocks() throws Exception {
        try (World w = new World()) {
            Zombie dead = w.zombie(1.5, 0.0);
            Zombie far = w.zombie(50.0, 0.0);
            dead.m_7327_(w.player);
            far.m_7327_(w.player);
            // The far zombie's client copy is placed at 50, past 48 blocks, and the other client
            // copy is discarded, so the frame draws no quads at all.
            w.mc.f_91073_.m_6815_(far.m_19879_()).m_6034_(50.0, 0.0, 0.0);
            w.mc.f_91073_.m_6815_(dead.m_19879_()).discard();
            assertEquals(List.of(), frame(w));
        }
    }

    private static float offset(Camera c) {
        // The sum of the absolute camera angles; zero means no shake.
        return Math.abs(c.pitch) + Math.abs(c.yaw) + Math.abs(c.roll);
    }

    @Test
    void aSlamLandingNearbyShakesTheCameraUntilItDecays() throws Exception {
        try (World w = new World()) {
            Zombie zombie = w.zombie(1.5, 0.0);
            // A 10-tick slam: no shake through tick 8, then shake on tick 9, bounded by three
            // times the 1.2 strength.
            HitIndicatorNetwork.sendWindup(w.player, zombie.m_19879_(), 10, HitIndicatorNetwork.KIND_SLAM, 4);
            w.tick(8);
            assertEquals(0.0F, offset(w.mc.camera));
            w.tick(1);
            float first = offset(w.mc.camera);
            assertTrue(first > 0.0F && first <= 3 * 1.2F);
            w.mc.paused = true;
            // Paused ticks neither decay the shake nor end it; seven unpaused ticks bring it back
            // to zero.
            w.tick(10);
            assertTrue(offset(w.mc.camera) > 0.0F);
            w.mc.paused = false;
            w.tick(7);
            assertEquals(0.0F, offset(w.mc.camera));
        }
    }

    @Test
    void noShakeWhenItIsSetToZeroOrTheSlamIsTwelveBlocksAway() throws Exception {
        try (World w = new World()) {
            HitIndicatorConfig.SCREEN_SHAKE.set(0.0);
            // Strength 0 gives no shake even for a slam 1.5 blocks away; back at 1.2, a slam 12
            // blocks away gives none either.
            HitIndicatorNetwork.sendWindup(w.player, w.zombie(1.5, 0.0).m_19879_(), 2, HitIndicatorNetwork.KIND_SLAM, 1);
            w.tick(2);
            assertEquals(0.0F, offset(w.mc.camera));
            HitIndicatorConfig.SCREEN_SHAKE.set(1.2);
            HitIndicatorNetwork.sendWindup(w.player, w.zombie(12.0, 0.0).m_19879_(), 2, HitIndicatorNetwork.KIND_SLAM, 1);
            w.tick(2);
            assertEquals(0.0F, offset(w.mc.camera));
        }
    }

    /** The ticks, of 20, in which the client copy of the entity did not tick. */
    private static List<Integer> frozenTicks(World w, Entity shown) {
        List<Integer> frozen = new ArrayList<>();
        for (int k = 1; k <= 20; k++) {
            // tickCount stays the same on any tick the client skipped for this entity.
            int before = shown.tickCount;
            w.tick(1);
            if (shown.tickCount == before) frozen.add(k);
        }
        return frozen;
    }

    @Test
    void anAttackersAnimationFreezesDuringItsWindupButNotItsMoveTicks() throws Exception {
        for (boolean freeze : new boolean[] { true, false }) {
            try (World w = new World()) {
                HitIndicatorConfig.FREEZE_ANIMATIONS.set(freeze);
                Zombie zombie = w.zombie(1.5, 0.0);
                // A 20-tick lunge with 6 in the fourth field, plus one aimed at the local player's
                // own id, to show that the player is not frozen.
                HitIndicatorNetwork.sendWindup(w.player, zombie.m_19879_(), 20, HitIndicatorNetwork.KIND_LUNGE, 6);
                HitIndicatorNetwork.sendWindup(w.player, w.player.m_19879_(), 20, HitIndicatorNetwork.KIND_LUNGE, 6);
                Entity shown = w.mc.f_91073_.m_6815_(zombie.m_19879_());
                // With freezing on, ticks 2 to 13 are skipped, while tick 1 and ticks 14 to 20
                // still run; with it off, nothing is skipped.
                List<Integer> expected = freeze ? List.of(2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13) : List.of();
                assertEquals(expected, frozenTicks(w, shown));
                // The local player ticked all twenty times despite its own windup.
                assertEquals(20, w.mc.f_91074_.tickCount);
            }
        }
    }
}
