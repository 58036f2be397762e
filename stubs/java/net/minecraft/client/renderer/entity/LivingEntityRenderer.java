// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer: renders a living entity by its
// layers, between Forge's RenderLivingEvent.Pre and Post on the Forge bus.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

public class LivingEntityRenderer<T extends LivingEntity, M> {
    protected final M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(M model) {
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
                       int packedLight) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, poseStack, buffer, packedLight))) {
            return;
        }
        poseStack.pushPose();
        for (RenderLayer<T, M> layer : layers) {
            // Only the layers are drawn, with 0 for limb swing, age and pitch and entityYaw as
            // head yaw. Minecraft also draws the model and computes these values.
            layer.render(poseStack, buffer, packedLight, entity, 0.0f, 0.0f, partialTick, 0.0f, entityYaw, 0.0f);
        }
        poseStack.popPose();
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, poseStack, buffer, packedLight));
    }
}
