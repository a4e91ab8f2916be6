package com.wellevo.hit_indicator.client;

/**
 * The client's model of SERVER time. Each stamp pairs a server tick with the
 * local nanotime; ms-per-tick is estimated from consecutive stamps and the
 * server tick is extrapolated between stamps with the local clock.
 *
 * Model, per stamp: `msPerTick += (measured - msPerTick) * SMOOTHING`, with
 * measured clamped to a sane band. `view` dead-reckons from the last stamp,
 * clamps the extrapolation and never moves backwards.
 */
public final class ServerClock {
    /** Expected ms per tick — vanilla 20 TPS. Lower clamp and the initial estimate. */
    static final double VANILLA_TICK_MS = 50.0;
    /** Slowest believable tick length (a 0.5 TPS server); larger measurements are clamped. */
    static final double MAX_TICK_MS = 2000.0;
    /** Fraction of the gap to the measured ms-per-tick closed per stamp. */
    static final double SMOOTHING = 0.3;
    /** Longest stretch past the last stamp that may be extrapolated. */
    static final double MAX_EXTRAPOLATION_TICKS = 40.0;

    private static final ServerClock INSTANCE = new ServerClock();

    /**
     * Long.MIN_VALUE marks "no stamp yet"; both sample and view test for it.
     */
    private long anchorTick = Long.MIN_VALUE;
    private long anchorNanos;
    private double msPerTick = VANILLA_TICK_MS;
    private double last = Double.NEGATIVE_INFINITY;

    ServerClock() {
    }

    /** Feed one (server tick, local nanotime) stamp. */
    void sample(long gameTime, long nanos) {
        if (anchorTick != Long.MIN_VALUE) {
            long ticks = gameTime - anchorTick;
            // A repeated tick (ticks == 0) only re-anchors the nanotime; the estimate is left
            // unchanged.
            if (ticks > 0) {
                // Example: 4 ticks over 240 ms measures 60 ms, moving an estimate of 50 to 53.
                // Bursts arriving faster than 50 ms per tick are clamped up to 50.
                double measured = (nanos - anchorNanos) / 1.0e6 / ticks;
                measured = Math.max(VANILLA_TICK_MS, Math.min(MAX_TICK_MS, measured));
                msPerTick += (measured - msPerTick) * SMOOTHING;
            } else if (ticks < 0) {
                last = Double.NEGATIVE_INFINITY; // server time went backwards; allow the view to follow
            }
        }
        anchorTick = gameTime;
        anchorNanos = nanos;
    }

    /** Server game time "now" in ticks, extrapolated at nanotime {@code nanos}; never moves backwards. */
    double view(long nanos, double fallback) {
        if (anchorTick == Long.MIN_VALUE) {
            return fallback;
        }
        // A nanotime before the anchor gives 0, not a negative offset. Example: 100 ms past the
        // anchor at 50 ms per tick is 2 ticks ahead.
        double ahead = Math.min(MAX_EXTRAPOLATION_TICKS, Math.max(0.0, (nanos - anchorNanos) / 1.0e6 / msPerTick));
        // Re-anchoring can put the new extrapolation below the last answer; holding at last keeps
        // the view from stepping back.
        double now = Math.max(last, anchorTick + ahead);
        last = now;
        return now;
    }

    double msPerTick() {
        return msPerTick;
    }

    void reset() {
        anchorTick = Long.MIN_VALUE;
        msPerTick = VANILLA_TICK_MS;
        last = Double.NEGATIVE_INFINITY;
    }

    public static void onServerTime(long gameTime) {
        INSTANCE.sample(gameTime, System.nanoTime());
    }

    /** Server game time "now", in server ticks. Returns {@code fallback} before the first stamp. */
    public static double viewTick(double fallback) {
        return INSTANCE.view(System.nanoTime(), fallback);
    }

    /** Forget the anchor and estimate. */
    public static void clear() {
        INSTANCE.reset();
    }
}
