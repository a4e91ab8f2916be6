/*
 * Drives the mod through a small world to check two server behaviours. A skeleton's arrow is kept
 * out of the level for a windup and then released toward wherever the victim stands. Crowd control
 * lets only a set number of mobs wind up on one player at a time. Held mobs have their swing
 * cancelled through MeleeAttackGoalMixin's handler and stop moving in, and a mob whose hit has
 * landed rests before it may swing again. Non-mob shots, arrows loaded from disk, bosses and mobs
 * tagged uncrowded skip these rules.
 */
package com.wellevo.hit_indicator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wellevo.hit_indicator.api.HitIndicatorApi;
import com.wellevo.hit_indicator.mixin.MeleeAttackGoalMixin;
import com.wellevo.hit_indicator.network.HitIndicatorNetwork;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class RangedAndCrowdTest {

    @Test
    void aSkeletonsArrowIsHeldForTheWindupThenFiredAgainAtTheVictim() throws Exception {
        try (World w = new World()) {
            Skeleton skeleton = w.mob(new Skeleton(w.level), new Skeleton(w.mc.f_91073_), 8.0, 0.0);
            Arrow arrow = new Arrow(w.level, skeleton);
            // The arrow is aimed straight along -x toward the player at power 1.6, and the
            // released arrow must keep that speed.
            arrow.m_6686_(-8.0, 0.0, 0.0, 1.6F, 1.0F);
            // Spawning returns false, so the arrow is held back rather than added, and the level
            // cannot find it by id.
            assertFalse(w.level.m_7967_(arrow));
            assertNull(w.level.m_6815_(arrow.m_19879_()));
            // The windup lasts 12 ticks and is marked ranged; the test releases the arrow once 1 +
            // 10 + 1 = 12 ticks have passed.
            assertEquals(new HitIndicatorNetwork.S2CWindupPacket(skeleton.m_19879_(), 12, HitIndicatorNetwork.KIND_RANGED,
                    0, w.level.m_46467_() + 11), w.windups(w.player).get(0));
            // The skeleton is told to walk to the player; its unchanged x after ten more ticks
            // shows it stays rooted while winding up.
            skeleton.m_21573_().m_26519_(0.0, 0.0, 0.0, 1.0);
            w.tick(1);
            double x = skeleton.m_20185_();
            w.tick(10);
            assertEquals(x, skeleton.m_20185_());
            assertNull(w.level.m_6815_(arrow.m_19879_()));
            // Moving the player before release checks that the shot aims at where the victim is
            // now, not where it stood when the skeleton drew.
            w.player.m_6034_(0.0, 0.0, 3.0);
            w.tick(1);
            assertSame(arrow, w.level.m_6815_(arrow.m_19879_()));
            // The arrow is fired again from the skeleton's eye height less 0.1 at speed 1.6. It
            // now heads toward -x and +z, with some upward lift, toward the player at z = 3.
            assertEquals(skeleton.m_20188_() - 0.1, arrow.m_20186_());
            Vec3 v = arrow.m_20184_();
            assertEquals(1.6, v.m_82553_(), 1.0E-6);
            assertTrue(v.f_82479_ < 0 && v.f_82481_ > 0 && v.f_82480_ > 0);
        }
    }

    @Test
    void shotsFromNonMobsOrLoadedFromDiskJoinAtOnce() throws Exception {
        try (World w = new World()) {
            Skeleton skeleton = w.mob(new Skeleton(w.level), new Skeleton(w.mc.f_91073_), 8.0, 0.0);
            Arrow stray = new Arrow(w.level, skeleton);
            // Giving the arrow a player owner makes it a non-mob shot, and that shot joins the
            // level at once.
            stray.setOwner(w.player(0.0, 5.0));
            assertTrue(w.level.m_7967_(stray));
            // A join event flagged as loaded from disk must not be cancelled, and neither arrow
            // sends a windup packet.
            assertFalse(MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(new Arrow(w.level, skeleton), w.level, true)));
            assertTrue(w.windups(w.player).isEmpty());
        }
    }

    /** Calls MeleeAttackGoalMixin's handler as Mixin would, on a goal of this mob; true when it cancels the swing. */
    private static boolean swingCancelled(PathfinderMob mob) throws Exception {
        // An anonymous subclass whose initializer points f_25540_ at this mob, giving the handler
        // a goal to run on.
        MeleeAttackGoalMixin goal = new MeleeAttackGoalMixin() {{ f_25540_ = mob; }};
        Method handler = MeleeAttackGoalMixin.class.getDeclaredMethod("hit_indicator$noSwingWhileWaiting",
                net.minecraft.world.entity.LivingEntity.class, double.class, CallbackInfo.class);
        handler.setAccessible(true);
        // The callback must be cancellable, because the handler reports a held swing by cancelling
        // it, and Mixin refuses cancel on a non-cancellable callback.
        CallbackInfo ci = new CallbackInfo("checkAndPerformAttack", true);
        handler.invoke(goal, mob.m_5448_(), 2.0, ci);
        return ci.isCancelled();
    }

    @Test
    void onlyMaxAttackersWindUpOnAPlayerWhileTheOthersWaitTheirTurn() throws Exception {
        try (World w = new World()) {
            HitIndicatorConfig.CROWD_ENABLED.set(true);
            // With one slot per player, the first zombie to swing takes it and the other two must
            // wait.
            HitIndicatorConfig.CROWD_MAX_ATTACKERS.set(1);
            w.tick(1);
            Zombie first = w.zombie(1.5, 0.0);
            Zombie second = w.zombie(-8.0, 0.0);
            Zombie third = w.zombie(0.0, 9.0);
            // All three zombies swing in turn, yet only one windup packet goes out.
            for (Zombie z : List.of(first, second, third)) z.m_7327_(w.player);
            assertEquals(1, w.windups(w.player).size());
            assertFalse(swingCancelled(first));
            assertTrue(swingCancelled(second));
            w.tick(9);
            // Nine ticks in, the waiting second zombie has its MOVE goals switched off and looks
            // at the player at the origin. Even so, it has already closed from its start at x = -8
            // to past -7.
            assertTrue(second.f_21345_.isDisabled(Goal.Flag.MOVE));
            assertEquals(List.of(0.0, 0.0), List.of(second.m_21563_().getWantedX(), second.m_21563_().getWantedZ()));
            assertTrue(second.m_20185_() > -7.0);
            w.tick(2);
            // Eleven ticks after the swings the first hit lands, dropping health to 17. From then
            // the first zombie rests, the second gets its movement back and may swing, and the
            // third is still held.
            assertEquals(17.0F, w.player.getHealth());
            assertTrue(swingCancelled(first));
            assertFalse(second.f_21345_.isDisabled(Goal.Flag.MOVE));
            assertFalse(swingCancelled(second));
            assertTrue(swingCancelled(third));
            second.m_7327_(w.player);
            // The list counts every packet received so far, so 2 means the second zombie's windup
            // joined the first.
            assertEquals(2, w.windups(w.player).size());
            w.tick(20);
            // The squared distance is rooted; after twenty ticks the still-waiting third zombie,
            // which started 9 blocks away, stands 3 to 5 blocks from the player.
            double d = Math.sqrt(third.m_20280_(w.player));
            assertTrue(d >= 3.0 && d <= 5.0, "third waits at " + d);
        }
    }

    @Test
    void aMobWhoseHitResolvedRestsRestTicks() throws Exception {
        try (World w = new World()) {
            HitIndicatorConfig.CROWD_ENABLED.set(true);
            w.tick(1);
            Zombie zombie = w.zombie(1.5, 0.0);
            zombie.m_7327_(w.player);
            w.tick(10);
            // The hit lands within ten ticks of the swing.
            assertEquals(17.0F, w.player.getHealth());
            w.tick(29);
            // 39 ticks after the swing the zombie is still resting, and at 40 it may swing again,
            // which pins where the rest ends.
            assertTrue(swingCancelled(zombie));
            w.tick(1);
            assertFalse(swingCancelled(zombie));
        }
    }

    @Test
    void bossesUncrowdedTypesAndTaggedMobsAreNeverHeldBack() throws Exception {
        try (World w = new World()) {
            HitIndicatorConfig.CROWD_ENABLED.set(true);
            HitIndicatorConfig.CROWD_MAX_ATTACKERS.set(1);
            w.tick(1);
            TagKey<EntityType<?>> uncrowded =
                    TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("hit_indicator", "uncrowded"));
            Zombie boss = w.mob(new Zombie(new EntityType<>(0.9F, 3.5F, Set.of(Tags.EntityTypes.BOSSES)), w.level),
                    new Zombie(w.mc.f_91073_), 1.5, 0.0);
            Zombie listed = w.mob(new Zombie(new EntityType<>(0.6F, 1.95F, Set.of(uncrowded)), w.level),
                    new Zombie(w.mc.f_91073_), -1.5, 0.0);
            Zombie tagged = w.zombie(0.0, 1.5);
            // Here the tag goes on this one mob, not on its entity type.
            tagged.m_19880_().add(HitIndicatorApi.UNCROWDED_TAG);
            Zombie managed = w.zombie(0.0, -1.5);
            // The ordinary zombie swings first and fills the one slot; the three exempt mobs still
            // wind up, which gives 4 packets.
            for (Mob m : List.of(managed, boss, listed, tagged)) m.m_7327_(w.player);
            assertEquals(4, w.windups(w.player).size());
            // A fifth ordinary zombie finds the slot taken and sends nothing.
            w.zombie(1.5, 1.5).m_7327_(w.player);
            assertEquals(4, w.windups(w.player).size());
        }
    }
}
