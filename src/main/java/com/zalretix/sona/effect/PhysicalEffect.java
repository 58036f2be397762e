package com.zalretix.sona.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * A plain mob effect of the mod.
 */
public class PhysicalEffect extends MobEffect {

    public PhysicalEffect(MobEffectCategory category, int color) {
        super(category, color);
    }
}
