// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: an effect type with a category and colour.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    /**
     * Always false here, while the game's base class answers true for some built-in effects.
     */
    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }
}
