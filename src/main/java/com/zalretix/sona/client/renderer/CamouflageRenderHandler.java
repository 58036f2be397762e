package com.zalretix.sona.client.renderer;

import com.zalretix.sona.Sona;
import com.zalretix.sona.init.SonaMobEffects;
import com.zalretix.sona.util.CamouflageOpacity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sets {@link SonaRenderType#camoAlpha} while a camouflaged living entity renders, so everything drawn inside
 * that render (held guns included) can fade with it.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = Sona.MODID)
public final class CamouflageRenderHandler {

    private CamouflageRenderHandler() {
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity entity = event.getEntity();
        MobEffectInstance camouflage = entity.getEffect(SonaMobEffects.CAMOUFLAGE.get());
        if (camouflage == null) {
            SonaRenderType.camoAlpha.remove();
            return;
        }
        // Opacity by squared distance to the camera; the effect level is the amplifier plus one.
        Vec3 camera = Minecraft.getInstance().gameRenderer.getMainCamera().getPosition();
        SonaRenderType.camoAlpha.set(CamouflageOpacity.entityAlpha(entity.distanceToSqr(camera), camouflage.getAmplifier() + 1));
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        SonaRenderType.camoAlpha.remove();
    }
}
