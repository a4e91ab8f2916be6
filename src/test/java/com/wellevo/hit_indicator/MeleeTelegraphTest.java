/*
 * Checks the plain melee telegraph. A zombie's swing becomes a 10-tick windup during which it
 * stands still, and then lands for 3 damage or misses if the victim has moved out of reach.
 * Harmful effects from the swing wait for the hit, while beneficial ones apply at once.
 */
package com.wellevo.hit_indicator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellevo.hit_indicator.network.HitIndicatorNetwork;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

class MeleeTelegraphTest {

    @Test
    void aSwingIsHeldForTheWindupWhileTheZombieStandsStillThenLands() throws Exception {
        try (World w = new World()) {
            Zombie zombie = w.zombie(1.5, 0.0);
            zombie.m_21573_().m_26519_(0.0, 0.0, 0.0, 1.0);
            assertFalse(zombie.m_7327_(w.player));
            // A second swing during the windup is refused and sends no further packet.
            assertFalse(zombie.m_7327_(w.player));
            assertEquals(1, w.windups(w.player).size());
            assertEquals(HitIndicatorNetwork.KIND_MELEE, w.windups(w.player).get(0).kind());
            assertEquals(10, w.windups(w.player).get(0).windupTicks());
            w.tick(1);
            // The position is noted after the first tick; it stays the same and the velocity stays
            // zero through tick 9, despite the navigation order.
            double x = zombie.m_20185_();
            assertTrue(zombie.m_21573_().m_26571_());
            w.tick(8);
            assertEquals(x, zombie.m_20185_());
            assertEquals(0.0, zombie.m_20184_().f_82479_);
            assertEquals(20.0F, w.player.getHealth());
            // The tenth tick delivers 3 damage, and a hit that lands sends no end packet.
            w.tick(1);
            assertEquals(17.0F, w.player.getHealth());
            assertTrue(w.ends(w.player).isEmpty());
        }
    }

    @Test
    void aVictimOutOfReachAtTheEndIsMissedUnlessOutOfRangeHitsLand() throws Exception {
        for (boolean landAnyway : new boolean[] { false, true }) {
            try (World w = new World()) {
                HitIndicatorConfig.LAND_IF_OUT_OF_RANGE.set(landAnyway);
                Zombie zombie = w.zombie(1.5, 0.0);
                zombie.m_7327_(w.player);
                // Six blocks on the other side is out of reach by the end of the 10 ticks.
                w.player.m_6034_(-6.0, 0.0, 0.0);
                w.tick(10);
                // If it misses, health stays full and one END_VANISH end is sent; with
                // LAND_IF_OUT_OF_RANGE on, the 3 damage lands anyway and no end is sent.
                assertEquals(landAnyway ? 17.0F : 20.0F, w.player.getHealth());
                assertEquals(landAnyway ? 0 : 1, w.ends(w.player).size());
                if (!landAnyway) assertEquals(HitIndicatorNetwork.END_VANISH, w.ends(w.player).get(0).reason());
            }
        }
    }

    @Test
    void harmfulEffectsOfTheSwingWaitForTheHitAndBeneficialOnesApplyAtOnce() throws Exception {
        try (World w = new World()) {
            w.zombie(1.5, 0.0).m_7327_(w.player);
            // A harmful effect added mid-windup returns false and is applied only with the hit on
            // tick 10, while a beneficial one applies at once.
            assertFalse(w.player.m_7292_(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0)));
            assertTrue(w.player.m_7292_(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 100, 0)));
            w.tick(9);
            assertNull(w.player.getEffect(MobEffects.WEAKNESS));
            w.tick(1);
            assertNotNull(w.player.getEffect(MobEffects.WEAKNESS));
        }
    }
}
