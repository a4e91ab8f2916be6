/*
 * Declares every tunable value of the mod as Forge config entries and builds them, once, in the
 * static initializer, into two specs: a common spec for gameplay rules in the sections windup,
 * crowd, ranged, heavy and sureHit, and a client spec for indicator drawing and sounds. Each
 * public field is a handle that other code reads at run time, while the values behind it come from
 * the file Forge loads for the registered spec. Builder push/pop pairs bracket each section, so a
 * key's full path is section plus name, and reused names such as enabled, windupTicks or
 * effectsOnHit stay distinct. Every entry must be defined before build() is called.
 */
package com.wellevo.hit_indicator;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public class HitIndicatorConfig {

    /**
     * Spec registered as ModConfig.Type.COMMON by the mod constructor; it carries the five
     * gameplay sections, so client and server load the same values.
     */
    public static final ForgeConfigSpec COMMON_SPEC;
    /**
     * Spec registered as ModConfig.Type.CLIENT and holding only the indicator and sounds sections;
     * each client keeps its own copy, so these values change only what that player sees and hears.
     */
    public static final ForgeConfigSpec CLIENT_SPEC;

    // windup
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    /**
     * Full path windup.windupTicks, separate from sureHit.windupTicks. The range 1 to 40 keeps the
     * delay between one tick and two seconds; the default 10 is half a second.
     */
    public static final ForgeConfigSpec.IntValue WINDUP_TICKS;
    /**
     * In blocks; by the sureHit.reachBonus description a sure hit reaches this plus the bonus, so
     * the defaults give 4.5 + 2.0 = 6.5 blocks.
     */
    public static final ForgeConfigSpec.DoubleValue REACH_DISTANCE;
    public static final ForgeConfigSpec.BooleanValue LAND_IF_OUT_OF_RANGE;
    public static final ForgeConfigSpec.BooleanValue IGNORE_HURT_COOLDOWN;
    public static final ForgeConfigSpec.BooleanValue TELEGRAPH_PLAYERS;
    /**
     * Entries are entity type ids as strings; the validator only checks that each element is a
     * String, so the spelling of an id is not checked here.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> EXCLUDED_ENTITIES;
    public static final ForgeConfigSpec.BooleanValue FREEZE_ATTACKER;
    public static final ForgeConfigSpec.BooleanValue HOLD_STOPS_AI;

    // attack tokens (crowd)
    public static final ForgeConfigSpec.BooleanValue CROWD_ENABLED;
    /**
     * The range starts at 1, so with crowd.enabled at least one mob per player may always wind up.
     */
    public static final ForgeConfigSpec.IntValue CROWD_MAX_ATTACKERS;
    public static final ForgeConfigSpec.DoubleValue CROWD_RADIUS;
    public static final ForgeConfigSpec.IntValue CROWD_REST_TICKS;
    /**
     * Both restTicks and spacingTicks accept 0, which by their descriptions removes the back-off
     * or the gap; the default spacing of 8 ticks starts two admitted mobs at least 0.4 s apart.
     */
    public static final ForgeConfigSpec.IntValue CROWD_SPACING_TICKS;
    public static final ForgeConfigSpec.DoubleValue CROWD_WAIT_DISTANCE;
    /**
     * The minimum of 20 ticks is one second and the maximum of 12000 is ten minutes; the default
     * 200 is ten seconds.
     */
    public static final ForgeConfigSpec.IntValue CROWD_MEMORY_TICKS;
    /**
     * The default 60 ticks gives an admitted mob three seconds to close in.
     */
    public static final ForgeConfigSpec.IntValue CROWD_GRANT_TIMEOUT_TICKS;

    // ranged
    public static final ForgeConfigSpec.BooleanValue RANGED_ENABLED;
    /**
     * Kept apart from windup.windupTicks so melee and projectile delays are tuned separately; the
     * default 12 ticks is 0.6 s.
     */
    public static final ForgeConfigSpec.IntValue RANGED_WINDUP_TICKS;

    // heavy attacks
    public static final ForgeConfigSpec.BooleanValue HEAVY_ENABLED;
    /**
     * Read together with rampPerNegatedHit and chanceCap: by their descriptions, the defaults give
     * 0.15, then 0.20, 0.25 and 0.30 after one, two and three negated hits, where the cap of 0.30
     * holds it.
     */
    public static final ForgeConfigSpec.DoubleValue HEAVY_BASE_CHANCE;
    public static final ForgeConfigSpec.DoubleValue HEAVY_RAMP_PER_NEGATED_HIT;
    public static final ForgeConfigSpec.DoubleValue HEAVY_CHANCE_CAP;
    /**
     * The default 400 ticks means twenty seconds without a telegraphed hit before the streak is
     * forgotten.
     */
    public static final ForgeConfigSpec.IntValue HEAVY_STREAK_MEMORY_TICKS;
    /**
     * Counted per victim across all attackers; 0 allows heavy attacks back to back, and the
     * default 120 ticks is six seconds.
     */
    public static final ForgeConfigSpec.IntValue HEAVY_VICTIM_COOLDOWN_TICKS;
    /**
     * The lower bound of 1.0 keeps a heavy hit from being weaker than a normal one; the default
     * 2.0 turns a post-armor hit of 3 into 6.
     */
    public static final ForgeConfigSpec.DoubleValue HEAVY_DAMAGE_MULTIPLIER;
    /**
     * A fraction of heavy attacks: 0.4 means about four in ten are slams and six in ten are
     * lunges, 0.0 makes every one a lunge and 1.0 every one a slam.
     */
    public static final ForgeConfigSpec.DoubleValue HEAVY_SLAM_SHARE;
    public static final ForgeConfigSpec.IntValue LUNGE_WINDUP_TICKS;
    public static final ForgeConfigSpec.IntValue LUNGE_MOVE_TICKS;
    /**
     * With the defaults, the leap fills the last 6 of 20 windup ticks at 0.9 blocks per tick, up
     * to about 5.4 blocks of horizontal travel.
     */
    public static final ForgeConfigSpec.DoubleValue LUNGE_SPEED;
    public static final ForgeConfigSpec.IntValue SLAM_WINDUP_TICKS;
    public static final ForgeConfigSpec.DoubleValue SLAM_RADIUS;
    public static final ForgeConfigSpec.IntValue HEAVY_DODGE_STUN_TICKS;
    public static final ForgeConfigSpec.IntValue HEAVY_WHIFF_RECOVERY_TICKS;
    /**
     * Each entry is one string split into three fields by semicolons: 'minecraft:weakness;1;60' is
     * amplifier 1 (level II) for 60 ticks, three seconds. Only the String type is validated here,
     * not the format.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> HEAVY_EFFECTS_ON_HIT;
    /**
     * Path heavy.excludedEntities, distinct from windup.excludedEntities because of the enclosing
     * push; empty by default.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> HEAVY_EXCLUDED_ENTITIES;
    /**
     * Sound ids are plain strings; nothing here checks that they name a registered sound event.
     */
    public static final ForgeConfigSpec.ConfigValue<String> LUNGE_SOUND;
    public static final ForgeConfigSpec.ConfigValue<String> SLAM_SOUND;
    /**
     * With slamWindupTicks 25 and this default of 12, the jump starts 13 ticks after the red
     * indicator appears and the slam lands at tick 25.
     */
    public static final ForgeConfigSpec.IntValue SLAM_HOP_TICKS;
    public static final ForgeConfigSpec.DoubleValue SLAM_KNOCKBACK;
    /**
     * Both slam velocity values range from 0 to 5; 0 drops that part of the push.
     */
    public static final ForgeConfigSpec.DoubleValue SLAM_LAUNCH;
    /**
     * Each entry is a full /particle argument string; the empty default spawns none of these.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SLAM_PARTICLES;
    /**
     * {state} is literal text in the string that, by the description, is swapped for the struck
     * block; an empty string is the documented way to turn ground particles off.
     */
    public static final ForgeConfigSpec.ConfigValue<String> SLAM_GROUND_PARTICLE;
    /**
     * 0 per block also yields no ground particles, whatever the particle string holds.
     */
    public static final ForgeConfigSpec.IntValue SLAM_GROUND_PARTICLE_COUNT;
    public static final ForgeConfigSpec.DoubleValue SLAM_GROUND_PARTICLE_SPEED;
    /**
     * The range -1.0 to 2.0 lets the spawn point sit up to one block below the block's bottom or
     * one block above its top.
     */
    public static final ForgeConfigSpec.DoubleValue SLAM_GROUND_PARTICLE_HEIGHT;
    public static final ForgeConfigSpec.ConfigValue<String> SLAM_AIR_PARTICLE;
    public static final ForgeConfigSpec.IntValue SLAM_AIR_PARTICLE_COUNT;
    public static final ForgeConfigSpec.DoubleValue SLAM_AIR_PARTICLE_SPEED;

    // sure hits (blue)
    public static final ForgeConfigSpec.BooleanValue SURE_ENABLED;
    /**
     * With the defaults (base 0.08, ramp 0.06, cap 0.35), the chance is 0.14, 0.20, 0.26 and 0.32
     * after one to four dodges, then 0.35 instead of 0.38 after five.
     */
    public static final ForgeConfigSpec.DoubleValue SURE_BASE_CHANCE;
    public static final ForgeConfigSpec.DoubleValue SURE_RAMP_PER_DODGED_HIT;
    public static final ForgeConfigSpec.DoubleValue SURE_CHANCE_CAP;
    /**
     * Path sureHit.windupTicks, not windup.windupTicks; its floor is 2 rather than 1.
     */
    public static final ForgeConfigSpec.IntValue SURE_WINDUP_TICKS;
    public static final ForgeConfigSpec.IntValue SURE_MOVE_TICKS;
    /**
     * moveTicks may be 0 and speed 0.0, and either one leaves the attacker standing; the defaults
     * give a step of about 4 × 0.5 = 2 blocks.
     */
    public static final ForgeConfigSpec.DoubleValue SURE_SPEED;
    public static final ForgeConfigSpec.DoubleValue SURE_REACH_BONUS;
    /**
     * The default 1.25 turns a post-armor hit of 8 into 10.
     */
    public static final ForgeConfigSpec.DoubleValue SURE_DAMAGE_MULTIPLIER;
    /**
     * The default 40 ticks is two seconds.
     */
    public static final ForgeConfigSpec.IntValue SURE_PARRY_STUN_TICKS;
    /**
     * Same effect-string format as heavy.effectsOnHit but empty by default, so a sure hit adds no
     * effects unless some are configured.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SURE_EFFECTS_ON_HIT;
    public static final ForgeConfigSpec.ConfigValue<String> SURE_SOUND;

    // client: indicator rendering and feedback
    public static final ForgeConfigSpec.BooleanValue SHOW_PARRY_NOTCH;
    public static final ForgeConfigSpec.IntValue PARRY_NOTCH_TICKS;
    /**
     * Both notch offsets count ticks before impact: by default the parry notch sits 3 ticks (0.15
     * s) early and the dodge notch 6 ticks (0.3 s) early.
     */
    public static final ForgeConfigSpec.IntValue DODGE_NOTCH_TICKS;
    /**
     * In degrees at point blank; 0.0 turns the shake off.
     */
    public static final ForgeConfigSpec.DoubleValue SCREEN_SHAKE;
    /**
     * 1.0 draws the indicator at its normal size, within a range of 0.25 to 3.0.
     */
    public static final ForgeConfigSpec.DoubleValue INDICATOR_SCALE;
    public static final ForgeConfigSpec.BooleanValue FREEZE_ANIMATIONS;
    public static final ForgeConfigSpec.BooleanValue SOUNDS_ENABLED;
    /**
     * Up to 2.0 doubles the cue volume; 0.0 silences the cues even while soundsEnabled stays true.
     */
    public static final ForgeConfigSpec.DoubleValue SOUND_VOLUME;

    static {
        // The builder records definitions in call order; each push/pop pair sets the path prefix
        // for every define between them.
        ForgeConfigSpec.Builder common = new ForgeConfigSpec.Builder();

        // Each push needs its matching pop before the next section starts, or later keys would
        // nest under this one.
        common.push("windup");
        // The key enabled is reused by crowd, heavy and sureHit; only the surrounding push keeps
        // windup.enabled, crowd.enabled and the others apart.
        ENABLED = common
                .comment("Master switch. When false, mob melee hits land with vanilla timing and no indicator is shown.")
                .define("enabled", true);
        WINDUP_TICKS = common
                .comment("How many ticks a mob melee hit is delayed while the indicator plays (20 ticks = 1 second).")
                .defineInRange("windupTicks", 10, 1, 40);
        REACH_DISTANCE = common
                .comment("After the windup, the hit only lands if the attacker is still within this distance of the victim.")
                .defineInRange("reachDistance", 4.5, 1.0, 16.0);
        LAND_IF_OUT_OF_RANGE = common
                .comment("If true, the delayed hit lands even when the victim escaped past reachDistance during the windup.")
                .define("landIfOutOfRange", false);
        IGNORE_HURT_COOLDOWN = common
                .comment("If true, a telegraphed hit that lands deals its full damage even if the victim was hurt by something else moments before. If false, vanilla's hurt cooldown can shrink it to nothing after the ring played.")
                .define("telegraphedHitsIgnoreHurtCooldown", true);
        TELEGRAPH_PLAYERS = common
                .comment("If true, melee hits from other players are also telegraphed and delayed (PvP).")
                .define("telegraphPlayers", false);
        // defineListAllowEmpty treats an empty list as valid; the default holds a single entity
        // id.
        EXCLUDED_ENTITIES = common
                .comment("Entity types whose attacks are never telegraphed (they hit with vanilla timing).")
                .defineListAllowEmpty("excludedEntities",
                        List.of("goety:apostle"), o -> o instanceof String);
        FREEZE_ATTACKER = common
                .comment("Hold the attacker in place (no walking) while its windup plays.")
                .define("freezeAttacker", true);
        // comment() takes several strings, and each one becomes its own comment line in the file.
        HOLD_STOPS_AI = common
                .comment("A held mob (dodge stun, whiff recovery, anything a mod holds through the API) stands stunned:",
                        "its movement and attack goals are suspended, so it does not swing at nothing while held.")
                .define("holdStopsAi", true);
        common.pop();

        common.push("crowd");
        CROWD_ENABLED = common
                .comment("Attack tokens, like a Souls crowd: only maxAttackers mobs may wind up a melee hit on one player at a time.",
                        "The rest keep their target, stop at waitDistance, face the player and wait for their turn.",
                        "Hostile melee mobs targeting a player are managed; ranged mobs only once they try to melee. Bosses and excludedEntities are never managed.")
                .define("enabled", false);
        CROWD_MAX_ATTACKERS = common
                .comment("How many mobs may be winding up a melee hit on the same player at once.")
                .defineInRange("maxAttackers", 2, 1, 32);
        CROWD_RADIUS = common
                .comment("Mobs targeting a player within this distance are managed.")
                .defineInRange("radius", 12.0, 4.0, 64.0);
        CROWD_REST_TICKS = common
                .comment("After its telegraphed hit resolves (landed, parried, dodged, cancelled) a mob backs off for this many ticks before it may attack again.")
                .defineInRange("restTicks", 30, 0, 600);
        CROWD_SPACING_TICKS = common
                .comment("Minimum ticks between two mobs being let in on the same player, so their windups do not land together.")
                .defineInRange("spacingTicks", 8, 0, 200);
        CROWD_WAIT_DISTANCE = common
                .comment("Distance from the player at which waiting mobs stand.")
                .defineInRange("waitDistance", 3.5, 1.0, 16.0);
        CROWD_MEMORY_TICKS = common
                .comment("A mob stays managed for this many ticks after it was last seen targeting or meleeing a player.")
                .defineInRange("memoryTicks", 200, 20, 12000);
        CROWD_GRANT_TIMEOUT_TICKS = common
                .comment("A mob let in that does not reach the player within this many ticks loses its turn.")
                .defineInRange("grantTimeoutTicks", 60, 10, 600);
        common.pop();

        common.push("ranged");
        RANGED_ENABLED = common
                .comment("Also telegraph ranged mobs: their projectile is held back during the windup, then released.")
                .define("rangedEnabled", true);
        RANGED_WINDUP_TICKS = common
                .comment("How many ticks a mob's projectile is delayed after it would have fired.")
                .defineInRange("rangedWindupTicks", 12, 1, 40);
        common.pop();

        common.push("heavy");
        HEAVY_ENABLED = common
                .comment("Give mobs a second, heavier melee attack: a longer red windup that cannot be parried and is meant to be dodged.",
                        "A lunge closes the distance and hits one target, a slam hits everyone around the attacker.",
                        "Requires windup.enabled. Off by default; a dodge mod should register HitIndicatorApi.setDodgeCheck so dodges count.")
                .define("enabled", false);
        HEAVY_BASE_CHANCE = common
                .comment("Chance that a telegraphed melee hit becomes a heavy attack instead.")
                .defineInRange("baseChance", 0.15, 0.0, 1.0);
        HEAVY_RAMP_PER_NEGATED_HIT = common
                .comment("Added to the chance for every telegraphed hit in a row the victim negated without dodging (parried, blocked).",
                        "Resets when a hit lands or when the victim dodges. Dodged hits feed the blue sure hit instead, see sureHit.")
                .defineInRange("rampPerNegatedHit", 0.05, 0.0, 1.0);
        HEAVY_CHANCE_CAP = common
                .comment("The chance never rises above this.")
                .defineInRange("chanceCap", 0.30, 0.0, 1.0);
        HEAVY_STREAK_MEMORY_TICKS = common
                .comment("The negated-hit streak is forgotten after this many ticks without a telegraphed hit.")
                .defineInRange("streakMemoryTicks", 400, 20, 12000);
        HEAVY_VICTIM_COOLDOWN_TICKS = common
                .comment("Minimum ticks between two heavy attacks aimed at the same player, from any attacker.")
                .defineInRange("victimCooldownTicks", 120, 0, 12000);
        HEAVY_DAMAGE_MULTIPLIER = common
                .comment("Damage of a heavy hit relative to the mob's normal hit, applied after armor.")
                .defineInRange("damageMultiplier", 2.0, 1.0, 10.0);
        HEAVY_SLAM_SHARE = common
                .comment("Share of heavy attacks that are slams; the rest are lunges.")
                .defineInRange("slamShare", 0.4, 0.0, 1.0);
        LUNGE_WINDUP_TICKS = common
                .comment("Ticks from the red indicator appearing to the lunge landing.")
                .defineInRange("lungeWindupTicks", 20, 2, 60);
        LUNGE_MOVE_TICKS = common
                .comment("During the last ticks of the lunge windup the attacker leaps toward the victim.")
                .defineInRange("lungeMoveTicks", 6, 1, 20);
        LUNGE_SPEED = common
                .comment("Horizontal speed of the leap, in blocks per tick.")
                .defineInRange("lungeSpeed", 0.9, 0.1, 3.0);
        SLAM_WINDUP_TICKS = common
                .comment("Ticks from the red indicator appearing to the slam landing.")
                .defineInRange("slamWindupTicks", 25, 2, 60);
        SLAM_RADIUS = common
                .comment("A slam hits every player within this distance of the attacker.")
                .defineInRange("slamRadius", 3.0, 0.5, 16.0);
        HEAVY_DODGE_STUN_TICKS = common
                .comment("After a dodged heavy attack the attacker stands still and cannot melee for this many ticks.")
                .defineInRange("dodgeStunTicks", 60, 0, 600);
        HEAVY_WHIFF_RECOVERY_TICKS = common
                .comment("After a heavy attack that reached nobody the attacker stands still for this many ticks.")
                .defineInRange("whiffRecoveryTicks", 20, 0, 600);
        HEAVY_EFFECTS_ON_HIT = common
                .comment("Effects applied to a player hit by a heavy attack. Format: effect id;amplifier;ticks (amplifier 0 is level I).")
                .defineListAllowEmpty("effectsOnHit",
                        List.of("minecraft:weakness;1;60", "minecraft:slowness;1;60"),
                        o -> o instanceof String);
        HEAVY_EXCLUDED_ENTITIES = common
                .comment("Entity types that never use heavy attacks (their normal telegraph still applies).")
                .defineListAllowEmpty("excludedEntities", List.of(), o -> o instanceof String);
        LUNGE_SOUND = common
                .comment("Sound event played at the attacker when a lunge lands or whiffs.")
                .define("lungeSound", "minecraft:entity.player.attack.knockback");
        SLAM_SOUND = common
                .comment("Sound event played at the attacker's feet when a slam lands.")
                .define("slamSound", "minecraft:block.anvil.land");
        SLAM_HOP_TICKS = common
                .comment("The attacker jumps this many ticks before the slam lands, so the landing is the slam. 0 disables the jump.")
                .defineInRange("slamHopTicks", 12, 0, 40);
        SLAM_KNOCKBACK = common
                .comment("Extra horizontal knockback a slam gives everyone it hits, away from the attacker.")
                .defineInRange("slamKnockback", 0.7, 0.0, 5.0);
        SLAM_LAUNCH = common
                .comment("Extra upward velocity a slam gives everyone it hits.")
                .defineInRange("slamLaunch", 0.45, 0.0, 5.0);
        SLAM_PARTICLES = common
                .comment("Particles spawned once at the attacker's feet when a slam lands, in /particle syntax, one per entry.",
                        "Example with Iron's Spells 'n Spellbooks installed: irons_spellbooks:shockwave 1.0 0.3 0.2 4.0 true")
                .defineListAllowEmpty("slamParticles", List.of(), o -> o instanceof String);
        SLAM_GROUND_PARTICLE = common
                .comment("Particle spawned on every ground block of the expanding rings a slam sends out, in /particle syntax.",
                        "{state} is replaced with the block hit. Example with Iron's Spells 'n Spellbooks: irons_spellbooks:falling_block {state} 0.0 0.22 0.0",
                        "Empty for none.")
                .define("slamGroundParticle", "minecraft:block {state}");
        SLAM_GROUND_PARTICLE_COUNT = common
                .comment("How many of the ground particle per block. Use 1 for a falling block style particle.")
                .defineInRange("slamGroundParticleCount", 4, 0, 32);
        SLAM_GROUND_PARTICLE_SPEED = common
                .comment("Speed of the ground particle. Use 0 for a falling block style particle.")
                .defineInRange("slamGroundParticleSpeed", 0.15, 0.0, 4.0);
        SLAM_GROUND_PARTICLE_HEIGHT = common
                .comment("Height above the block's bottom the ground particle spawns at. 1.0 is the block's top, 0.0 is inside it for a falling block style particle.")
                .defineInRange("slamGroundParticleHeight", 1.0, -1.0, 2.0);
        SLAM_AIR_PARTICLE = common
                .comment("Particle thrown outward in a ring when a slam lands, in /particle syntax. Empty for none.")
                .define("slamAirParticle", "minecraft:poof");
        SLAM_AIR_PARTICLE_COUNT = common
                .comment("How many air particles make up the ring.")
                .defineInRange("slamAirParticleCount", 24, 0, 128);
        SLAM_AIR_PARTICLE_SPEED = common
                .comment("Outward speed of the air particles.")
                .defineInRange("slamAirParticleSpeed", 0.35, 0.0, 4.0);
        common.pop();

        // By the descriptions, sureHit needs heavy.enabled, which in turn needs windup.enabled, so
        // all three must be true for sure hits.
        common.push("sureHit");
        SURE_ENABLED = common
                .comment("Give mobs a blue sure hit: a windup whose hit ignores the dodge check registered through HitIndicatorApi, so it has to be parried or outrun.",
                        "The counterpart of the red heavy attacks. Requires heavy.enabled.")
                .define("enabled", false);
        SURE_BASE_CHANCE = common
                .comment("Chance that a telegraphed melee hit becomes a sure hit, rolled after the heavy attack roll failed.")
                .defineInRange("baseChance", 0.08, 0.0, 1.0);
        SURE_RAMP_PER_DODGED_HIT = common
                .comment("Added to the chance for every telegraphed hit in a row the victim dodged. Resets when a hit lands.")
                .defineInRange("rampPerDodgedHit", 0.06, 0.0, 1.0);
        SURE_CHANCE_CAP = common
                .comment("The sure hit chance never rises above this.")
                .defineInRange("chanceCap", 0.35, 0.0, 1.0);
        SURE_WINDUP_TICKS = common
                .comment("Ticks from the blue indicator appearing to the sure hit landing.")
                .defineInRange("windupTicks", 16, 2, 60);
        SURE_MOVE_TICKS = common
                .comment("During the last ticks of the windup the attacker steps toward the victim.")
                .defineInRange("moveTicks", 4, 0, 20);
        SURE_SPEED = common
                .comment("Horizontal speed of that step, in blocks per tick.")
                .defineInRange("speed", 0.5, 0.0, 3.0);
        SURE_REACH_BONUS = common
                .comment("A sure hit lands from this many blocks beyond the normal reach distance, so a short dodge does not carry you out of it.")
                .defineInRange("reachBonus", 2.0, 0.0, 16.0);
        SURE_DAMAGE_MULTIPLIER = common
                .comment("Damage of a sure hit relative to the mob's normal hit, applied after armor.")
                .defineInRange("damageMultiplier", 1.25, 1.0, 10.0);
        SURE_PARRY_STUN_TICKS = common
                .comment("After a parried or blocked sure hit the attacker stands still and cannot melee for this many ticks.")
                .defineInRange("parryStunTicks", 40, 0, 600);
        SURE_EFFECTS_ON_HIT = common
                .comment("Effects applied to a player hit by a sure hit. Format: effect id;amplifier;ticks (amplifier 0 is level I).")
                .defineListAllowEmpty("effectsOnHit", List.of(), o -> o instanceof String);
        SURE_SOUND = common
                .comment("Sound event played at the attacker when a sure hit lands, is parried or whiffs.")
                .define("sound", "minecraft:entity.player.attack.strong");
        common.pop();

        // build() turns everything defined on common into the spec; a define after this line would
        // not be part of COMMON_SPEC.
        COMMON_SPEC = common.build();

        // A second, independent builder, so client keys never appear in the common file.
        ForgeConfigSpec.Builder client = new ForgeConfigSpec.Builder();

        client.push("indicator");
        SHOW_PARRY_NOTCH = client
                .comment("Show the gold 'press parry now' target ring on the indicator.")
                .define("showParryNotch", true);
        PARRY_NOTCH_TICKS = client
                .comment("How many ticks before the hit lands the notch ring sits at.",
                        "The ring runs on the server's clock as you see it, so ping and server lag never move the notch.",
                        "Set this to your parry mod's startup ticks so pressing at the notch gives a perfect parry.")
                .defineInRange("parryNotchTicks", 3, 0, 20);
        DODGE_NOTCH_TICKS = client
                .comment("Same as parryNotchTicks, for the red heavy attacks: set it to your dodge's invulnerability ticks so dodging at the notch works.")
                .defineInRange("dodgeNotchTicks", 6, 0, 40);
        SCREEN_SHAKE = client
                .comment("Camera shake when a slam lands near you, in degrees at point blank. 0 disables it.")
                .defineInRange("screenShake", 1.2, 0.0, 10.0);
        INDICATOR_SCALE = client
                .comment("Overall size multiplier for the indicator.")
                .defineInRange("indicatorScale", 1.0, 0.25, 3.0);
        FREEZE_ANIMATIONS = client
                .comment("Freeze the attacker's animation mid-pose while it winds up (hitstop style).")
                .define("freezeAnimations", true);
        client.pop();

        client.push("sounds");
        SOUNDS_ENABLED = client
                .comment("Play audio cues: a woosh when a windup starts and a bell at the parry moment.")
                .define("soundsEnabled", true);
        SOUND_VOLUME = client
                .comment("Volume multiplier for the indicator sounds.")
                .defineInRange("soundVolume", 1.0, 0.0, 2.0);
        client.pop();

        // Last assignment in the initializer; by now every static final field is set, as Java
        // requires.
        CLIENT_SPEC = client.build();
    }
}
