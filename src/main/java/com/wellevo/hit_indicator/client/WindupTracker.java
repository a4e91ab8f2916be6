package com.wellevo.hit_indicator.client;

import com.wellevo.hit_indicator.HitIndicatorConfig;
import com.wellevo.hit_indicator.network.HitIndicatorNetwork;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "hit_indicator", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WindupTracker {
    /** Ticks into a windup before the animation is frozen. */
    private static final int FREEZE_DELAY_TICKS = 2;
    /** Ticks past landing a windup is still tracked before it is dropped. */
    public static final float FADE_TICKS = 4.0F;

    /** What an in-progress attack is winding up. */
    public enum Kind {
        MELEE, RANGED, LUNGE, SLAM, SURE;

        /** Lunge, slam and sure attacks. */
        public boolean heavy() { return this == LUNGE || this == SLAM || this == SURE; }
        /** Lunge and slam: these use the dodge notch rather than the parry notch. */
        public boolean dodgeable() { return this == LUNGE || this == SLAM; }

        static Kind of(int id) {
            switch (id) {
                case HitIndicatorNetwork.KIND_RANGED: return RANGED;
                case HitIndicatorNetwork.KIND_LUNGE: return LUNGE;
                case HitIndicatorNetwork.KIND_SLAM: return SLAM;
                case HitIndicatorNetwork.KIND_SURE: return SURE;
                default: return MELEE;
            }
        }
    }

    /** One tracked windup. It runs from {@code startTick} for {@code durationTicks} and lands at
     *  {@code startTick + durationTicks}; {@code notchTicks} is how long before landing the heads-up cue plays. */
    public static class Windup {
        public final double startTick;  // view tick the windup started
        public final int durationTicks; // windup length, start → landing
        public final Kind kind;
        public final boolean ranged;
        public final int moveTicks;     // ticks before landing during which the animation is no longer frozen
        public final int notchTicks;    // heads-up lead: the cue plays this many ticks before landing
        /** 0 = still charging, otherwise the end reason passed to {@link #end}. */
        public int end = 0;
        boolean notchCuePlayed;         // the heads-up's one-shot sound has fired
        long lastStep;                  // last whole tick step() walked up to

        Windup(double startTick, int durationTicks, Kind kind, int moveTicks, int notchTicks) {
            this.startTick = startTick; this.durationTicks = durationTicks; this.kind = kind;
            this.ranged = kind == Kind.RANGED; this.moveTicks = moveTicks; this.notchTicks = notchTicks;
        }
    }

    /** Heads-up lead, clamped to the windup length. Pure. */
    public static int notchTicksFor(int baseNotch, int durationTicks) {
        if (durationTicks <= 0) return 0;
        // Keeps the cue inside the windup. With a base of 6 and a 4-tick windup this gives 3, so
        // the cue plays at elapsed tick 1. A negative base gives 0, so the cue plays on the
        // landing tick.
        return Math.max(0, Math.min(baseNotch, durationTicks - 1));
    }

    /** View ticks elapsed since this windup began. Pure — both ticks come in as args. */
    public static double elapsed(Windup w, double viewTick) {
        return viewTick - w.startTick;
    }

    /** Client view tick right now (reads the live level). */
    public static double viewTick() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return ServerClock.viewTick(level == null ? 0.0 : level.m_46467_());
    }

    /** attacker entity id → in-progress windup. */
    private static final Int2ObjectMap<Windup> ACTIVE = new Int2ObjectOpenHashMap<>();

    /** Begin tracking a windup and play its opening sound. {@code landTick} is the server game time the windup lands;
     *  the start tick is derived from it and {@code windupTicks}. */
    public static void start(int attackerId, int windupTicks, int kindId, int moveTicks, long landTick) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        Kind kind = Kind.of(kindId);
        // dodgeable kinds take the dodge notch, the rest the parry notch
        int baseNotch = kind.dodgeable()
                ? HitIndicatorConfig.DODGE_NOTCH_TICKS.get()
                : HitIndicatorConfig.PARRY_NOTCH_TICKS.get();
        int notchTicks = notchTicksFor(baseNotch, windupTicks);
        // The start is counted back from the landing time. With landTick 1000 and a 20-tick
        // windup, the start is 980.
        Windup w = new Windup(landTick - windupTicks, windupTicks, kind, moveTicks, notchTicks);
        w.lastStep = (long) Math.floor(elapsed(w, viewTick())); // mark the already-played opening tell as walked
        // A new windup for the same attacker replaces the old one, along with its end reason and
        // its played-cue flag.
        ACTIVE.put(attackerId, w);
        Entity attacker = level.m_6815_(attackerId);
        // The windup stays tracked even when the attacker isn't loaded yet. onClientTick drops it
        // on the next tick if the lookup still fails.
        if (attacker == null) return;
        switch (kind) {
            case RANGED: playAt(level, attacker, SoundEvents.f_11843_, 0.9f, 1.3f); break;
            case LUNGE:
            case SLAM: {
                playAt(level, attacker, SoundEvents.f_12317_, 1.0f, 0.50f);
                playAt(level, attacker, SoundEvents.f_12209_.m_203334_(), 0.80f, 0.55f);
                break;
            }
            case SURE: {
                playAt(level, attacker, SoundEvents.f_11867_, 0.90f, 1.10f);
                playAt(level, attacker, SoundEvents.f_12211_.m_203334_(), 0.80f, 0.70f);
                break;
            }
            case MELEE:
            default: playAt(level, attacker, SoundEvents.f_12317_, 0.80f, 0.65f); break;
        }
    }

    /** End tracking. END_VANISH drops the windup at once; any other reason is stored in {@link Windup#end} and plays
     *  the matching end sound (dodged, parried, or any other). */
    public static void end(int attackerId, int reason) {
        // This is checked before the lookup, so a vanish removes the entry even when the end
        // reason would otherwise be ignored.
        if (reason == HitIndicatorNetwork.END_VANISH) {
            ACTIVE.remove(attackerId);
            return;
        }
        Windup w = ACTIVE.get(attackerId);
        if (w == null) return;
        // The reason is recorded before the entity lookup, so the state changes even when no sound
        // can play. The entry stays until it fades or its attacker goes.
        w.end = reason;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        Entity attacker = level == null ? null : level.m_6815_(attackerId);
        if (attacker == null) return;
        if (reason == HitIndicatorNetwork.END_DODGED) {
            playAt(level, attacker, SoundEvents.f_12052_, 1.0f, 1.4f);
        } else if (reason == HitIndicatorNetwork.END_PARRIED) {
            playAt(level, attacker, SoundEvents.f_12346_, 1.0f, 1.3f);
        } else {
            playAt(level, attacker, SoundEvents.f_12315_, 0.90f, 0.80f);
        }
    }

    /** Current in-progress windups (attacker entity id → windup). */
    public static Int2ObjectMap<Windup> active() {
        // This returns the live map, so a change made through it changes tracking directly.
        return ACTIVE;
    }

    /** Freeze this entity's animation while it winds up? True from {@link #FREEZE_DELAY_TICKS} until the last
     *  {@code moveTicks} of the windup. Gated on {@link com.wellevo.hit_indicator.HitIndicatorConfig#FREEZE_ANIMATIONS};
     *  never the local player. */
    public static boolean shouldFreeze(LivingEntity entity) {
        // Empty is the common case, so check it first.
        if (ACTIVE.isEmpty()) return false;
        Windup w = ACTIVE.get(entity.m_19879_());
        if (w == null || !HitIndicatorConfig.FREEZE_ANIMATIONS.get()) return false;
        Minecraft mc = Minecraft.m_91087_();
        if (entity == mc.f_91074_ || mc.f_91073_ == null) return false;
        double elapsed = elapsed(w, viewTick());
        // With a 20-tick windup and moveTicks 5, the entity is frozen for elapsed in [2, 15). If
        // moveTicks is 18 or more, it is never frozen.
        return elapsed >= FREEZE_DELAY_TICKS && elapsed < w.durationTicks - w.moveTicks;
    }

    /** Skips the client-side tick of an attacker while {@link #shouldFreeze} holds, so its animation stands still. */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().m_5776_() && shouldFreeze(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Walks every windup's whole ticks up to the current view tick, playing their cues, and drops windups whose
     *  attacker is gone or dead or that are more than {@link #FADE_TICKS} past landing. Inert with no level or while
     *  paused. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // While paused, lastStep doesn't advance. On resume, the skipped steps are walked in one
        // go.
        if (level == null || mc.m_91104_()) return;
        double view = ServerClock.viewTick(level.m_46467_());
        ObjectIterator<Int2ObjectMap.Entry<Windup>> it = Int2ObjectMaps.fastIterator(ACTIVE);
        while (it.hasNext()) {
            Int2ObjectMap.Entry<Windup> entry = it.next();
            Windup w = entry.getValue();
            Entity attacker = level.m_6815_(entry.getIntKey());
            if (attacker == null || !attacker.m_6084_()) { it.remove(); continue; }
            double elapsed = elapsed(w, view);
            long reached = (long) Math.floor(elapsed);
            // The entry is dropped before any step is walked. With a 20-tick windup, a reached
            // value of 25 or more removes it. This also caps how far the catch-up loop below can
            // reach.
            if (reached > w.durationTicks + FADE_TICKS) { it.remove(); continue; }
            // Steps resume right after the last one walked, so no step plays twice. They are also
            // never older than the landing-relative bound. With lastStep 3 and reached 7, steps 4
            // to 7 all play this tick.
            long from = Math.max(w.lastStep + 1, reached - w.durationTicks);
            for (long step = from; step <= reached; step++) {
                step(level, attacker, w, step, mc);
            }
            // max keeps lastStep from moving back when a re-anchored clock makes the view tick
            // jump backwards. Without it, cues would replay.
            w.lastStep = Math.max(w.lastStep, reached);
        }
    }

    /** One whole tick of {@code elapsed}: a rising cue on odd ticks, the one-shot heads-up, the ranged release sound
     *  and a slam's camera shake on landing. */
    private static void step(ClientLevel level, Entity attacker, Windup w, long elapsed, Minecraft mc) {
        // This fires only on odd ticks strictly inside the windup. An 8-tick windup cues at 1, 3,
        // 5 and 7, with pitch rising as progress goes from 0 to 1.
        if (elapsed >= 1 && elapsed < w.durationTicks && (elapsed & 1) == 1) {
            float progress = (float) elapsed / w.durationTicks;
            if (w.kind == Kind.SURE) {
                playAt(level, attacker, SoundEvents.f_12211_.m_203334_(), 0.50f, 0.70f + progress * 0.90f);
            } else if (w.kind.heavy()) {
                playAt(level, attacker, SoundEvents.f_12208_.m_203334_(), 0.60f, 0.50f + progress * 0.80f);
            } else {
                playAt(level, attacker, SoundEvents.f_12215_.m_203334_(), 0.45f, 0.60f + progress);
            }
        }
        // heads-up cue, once, notchTicks before landing (not for ranged)
        if (!w.ranged && !w.notchCuePlayed && w.durationTicks - elapsed <= w.notchTicks) {
            w.notchCuePlayed = true;
            if (w.kind.dodgeable()) {
                playAt(level, attacker, SoundEvents.f_12170_.m_203334_(), 1.0f, 1.40f);
            } else {
                playAt(level, attacker, SoundEvents.f_12210_.m_203334_(), 0.90f, 1.90f);
            }
        }
        // a ranged attack's release tick
        if (w.ranged && elapsed == w.durationTicks) {
            playAt(level, attacker, SoundEvents.f_11687_, 0.80f, 1.00f);
        }
        // slam landing: camera shake, fading out with distance to the local player
        if (w.kind == Kind.SLAM && elapsed == w.durationTicks && mc.f_91074_ != null) {
            float closeness = 1f - Mth.m_14036_(mc.f_91074_.m_20270_(attacker) / 12f, 0f, 1f);
            CameraShake.start(HitIndicatorConfig.SCREEN_SHAKE.get().floatValue() * closeness, 8);
        }
    }

    private static void playAt(ClientLevel level, Entity attacker, SoundEvent sound, float volume, float pitch) {
        if (!HitIndicatorConfig.SOUNDS_ENABLED.get()) return;
        float vol = volume * HitIndicatorConfig.SOUND_VOLUME.get().floatValue();
        // A volume setting of zero mutes everything here without any sound being played.
        if (vol <= 0.0f) return;
        level.m_7785_(attacker.m_20185_(), attacker.m_20188_(), attacker.m_20189_(), sound, SoundSource.HOSTILE, vol, pitch, false);
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids from the server being left could match new entities on the next server.
        // Clearing stops stale windups from attaching to them.
        ACTIVE.clear();
        // The clock's anchor belongs to the server being left.
        ServerClock.clear();
    }
}
