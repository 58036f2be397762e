/*
 * Harmful effect whose m_6742_ passes the camouflage effect to the entity's m_21195_, while
 * m_6584_ accepts every duration and amplifier.
 */
package com.zalretix.sona.effect;

import com.zalretix.sona.init.SonaMobEffects;

import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class Exposure extends PhysicalEffect{

    public Exposure() {
        super(MobEffectCategory.HARMFUL, -3407872);
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        entity.m_21195_(SonaMobEffects.CAMOUFLAGE.get());
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Both arguments are ignored, so every call returns true.
        return true;
    }
}
