package com.zalretix.sona.util;

public final class CamouflageOpacity {

    public static final float MINIMUM = 0.3F;

    private CamouflageOpacity() {
    }

    /**
     * Entity opacity by squared distance: fully opaque within 8 blocks, then fading quadratically
     * until {@code 10 + 22 / amplifier} blocks, never dropping below {@link #MINIMUM}.
     */
    public static float entityAlpha(double distanceSquared, int amplifier) {
        // Zero or negative amplifiers mean no fade, which also avoids dividing by zero below.
        if (amplifier <= 0) {
            return 1.0F;
        }
        double ruleDistance = 10.0D + 22.0D / amplifier;
        double start = 64.0D;
        double range = ruleDistance * ruleDistance - start;
        // With amplifier 1 the fade ends at 32 blocks: at 20 blocks progress is 336/960 = 0.35 and
        // alpha is 0.4225.
        double progress = Math.min(Math.max((distanceSquared - start) / range, 0.0D), 1.0D);
        double quadratic = (1.0D - progress) * (1.0D - progress);
        return Math.max(MINIMUM, (float) quadratic);
    }
}
