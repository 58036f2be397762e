/*
 * Declares the mod's two mob effects on a deferred register under the mod id; the entries resolve
 * to real effects only after the register is attached to the mod bus and registration runs.
 */
package com.zalretix.sona.init;

import com.zalretix.sona.Sona;
import com.zalretix.sona.effect.Exposure;
import com.zalretix.sona.effect.PhysicalEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class SonaMobEffects {

    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, Sona.MODID);

    /**
     * Camouflage has no behaviour of its own; the renderer reads its amplifier to fade the entity.
     */
    public static final RegistryObject<MobEffect> CAMOUFLAGE = MOB_EFFECTS.register("camouflage",
            () -> new PhysicalEffect(MobEffectCategory.BENEFICIAL, 0x556B2F));

    public static final RegistryObject<MobEffect> EXPOSURE = MOB_EFFECTS.register("exposure", Exposure::new);
}
