/*
 * Exercises the client side of the camouflage effect. It covers the alpha published while a
 * camouflaged entity renders, the swap of TaCZ gun meshes to translucent render types inside that
 * render, and the helpers that scale item buffer alpha and pick the entity's render type. Each
 * test starts with a fresh SonaTestHost and client level, the camera at (0, 64, 0) and an entity
 * 20 blocks away along x, with the recorded mesh draws cleared. noOculus unloads Oculus and
 * disables shaders so later tests see neither.
 */
package com.zalretix.sona.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.mcmodderanchor.simplebedrockmodel.v2.client.mesh.StaticMeshRenderer;
import com.github.mcmodderanchor.simplebedrockmodel.v2.client.mesh.render.MeshBatchRenderer;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.tacz.guns.client.renderer.block.DisplayGunRenderType;
import com.zalretix.sona.SonaTestHost;
import com.zalretix.sona.client.renderer.CamouflageRenderUtil;
import com.zalretix.sona.client.renderer.SonaRenderType;
import com.zalretix.sona.init.SonaMobEffects;
import com.zalretix.sona.init.SonaShaders;

import java.time.Duration;
import java.util.List;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Camouflage on the client: the entity's alpha, the TaCZ gun drawn inside its render, and buffer alpha. */
class CamouflageTest {
    private static final ResourceLocation GUN = new ResourceLocation("tacz", "textures/gun/ak47.png");
    private static final ResourceLocation GUNS = new ResourceLocation("tacz", "external_item_guns");
    /**
     * Recreated before every test, so effects added in one test never carry into another.
     */
    private LivingEntity entity;

    @BeforeEach
    void entityTwentyBlocksFromTheCamera() {
        new SonaTestHost();
        ClientLevel level = new ClientLevel();
        Minecraft.getInstance().level = level;
        Minecraft.getInstance().gameRenderer.getMainCamera().setPosition(new Vec3(0, 64, 0));
        entity = new LivingEntity(level);
        entity.setPos(20, 64, 0);
        // drawn() accumulates across calls, so the gun test's exact expected list only holds when
        // it starts empty.
        MeshBatchRenderer.drawn().clear();
    }

    @AfterEach
    void noOculus() {
        ModList.get().removeLoaded("oculus");
        IrisApi.getInstance().getConfig().setShadersEnabledAndApply(false);
    }

    private void camouflage() {
        // Duration 200 with amplifier 0 outlasts the single tick run in the exposure test.
        entity.addEffect(new MobEffectInstance(SonaMobEffects.CAMOUFLAGE.get(), 200, 0));
    }

    /** Renders the entity with one layer that runs {@code inside}. */
    private void render(Runnable inside) {
        // The layer's body is the only test code run inside the entity render, so inside observes
        // whatever state the renderer holds during that frame.
        LivingEntityRenderer<LivingEntity, Object> renderer = new LivingEntityRenderer<>(new Object());
        renderer.addLayer(new RenderLayer<>() {
            @Override
            public void render(PoseStack poseStack, MultiBufferSource buffer, int light, LivingEntity living, float limbSwing,
                               float limbSwingAmount, float partialTick, float ageInTicks, float yaw, float pitch) {
                inside.run();
            }
        });
        // The buffer source throws on any request, so the test fails if the render or the layer
        // asks it for a buffer.
        renderer.render(entity, 0.0f, 0.5f, new PoseStack(), type -> {
            throw new AssertionError("no buffer expected");
        }, 0xF000F0);
    }

    private static void drawGun(ResourceLocation owner) {
        StaticMeshRenderer.tryDraw(owner, "ak47", "default",
                () -> List.of(RenderType.entityCutout(GUN), DisplayGunRenderType.emissive(GUN)),
                new PoseStack(), 0xF000F0, 0, Duration.ofMinutes(1));
    }

    @Test
    void exposureRemovesCamouflageOnTheNextEffectTick() {
        camouflage();
        entity.addEffect(new MobEffectInstance(SonaMobEffects.EXPOSURE.get(), 200, 0));
        // One tick runs the effect update, where exposure removes camouflage but stays itself.
        entity.tick();
        assertFalse(entity.hasEffect(SonaMobEffects.CAMOUFLAGE.get()));
        assertTrue(entity.hasEffect(SonaMobEffects.EXPOSURE.get()));
    }

    @Test
    void camouflagedEntityRendersWithItsAlphaClearedAfter() {
        Float[] seen = {0.0f};
        // seen starts at 0 so that a null read is visible. Without camouflage the alpha holder
        // stays null even during rendering.
        render(() -> seen[0] = SonaRenderType.camoAlpha.get());
        assertNull(seen[0]);
        camouflage();
        render(() -> seen[0] = SonaRenderType.camoAlpha.get());
        // The value exists only while the render runs and is cleared afterwards, so the read after
        // render returns null.
        assertEquals(0.4225f, seen[0], 1e-6f);
        assertNull(SonaRenderType.camoAlpha.get());
    }

    @Test
    void gunInACamouflagedRenderDrawsTranslucentWithTheItemAlpha() {
        camouflage();
        render(() -> {
            // Only the "external_item_guns" owner inside the camouflaged render switches, to
            // translucent-cull and translucent emissive at alpha 0.3. The "other" owner inside the
            // render, and the same owner outside it, keep cutout and emissive at 1.0.
            drawGun(GUNS);
            drawGun(new ResourceLocation("tacz", "other"));
        });
        drawGun(GUNS);

        RenderType cutout = RenderType.entityCutout(GUN);
        RenderType emissive = DisplayGunRenderType.emissive(GUN);
        // The translucent emissive type must be a separate instance, or the material list could
        // not show that the swap happened.
        assertNotSame(emissive, SonaRenderType.translucentEmissive(emissive));
        List<MeshBatchRenderer.Drawn> drawn = MeshBatchRenderer.drawn();
        assertEquals(List.of(RenderType.entityTranslucentCull(GUN), SonaRenderType.translucentEmissive(emissive),
                cutout, emissive, cutout, emissive), drawn.stream().map(MeshBatchRenderer.Drawn::material).toList());
        assertEquals(List.of(0.3f, 0.3f, 1.0f, 1.0f, 1.0f, 1.0f), drawn.stream().map(d -> d.shaderColor()[3]).toList());
        // After the translucent draws the shader color is back to opaque white.
        assertArrayEquals(new float[]{1, 1, 1, 1}, RenderSystem.getShaderColor());
    }

    @Test
    void itemBufferAlphaNestedBypassAndEntityRenderType() {
        BufferBuilder builder = new BufferBuilder();
        builder.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.NEW_ENTITY);
        boolean[] bypassed = {false};
        // The supplier runs with buffer alpha bypassed. The consumer it returns then writes alpha
        // 200 as 60, while color and UV pass through unchanged.
        CamouflageRenderUtil.withItemBufferAlpha(() -> {
            bypassed[0] = CamouflageRenderUtil.bypassesBufferAlpha();
            return builder;
        }, 0.5f).vertex(1, 2, 3).color(255, 128, 64, 200).uv(0.25f, 0.75f).endVertex();
        BufferBuilder.Vertex vertex = builder.end().vertices().get(0);
        assertTrue(bypassed[0]);
        assertEquals(List.of(255, 128, 64, 60), List.of(vertex.red(), vertex.green(), vertex.blue(), vertex.alpha()));
        assertEquals(0.75f, vertex.v());

        // The exit of a nested withoutBufferAlpha must not end the outer bypass. Once the outer
        // call returns, bypass is off.
        assertTrue(CamouflageRenderUtil.withoutBufferAlpha(() -> {
            CamouflageRenderUtil.withoutBufferAlpha(() -> null);
            return CamouflageRenderUtil.bypassesBufferAlpha();
        }));
        assertFalse(CamouflageRenderUtil.bypassesBufferAlpha());

        ResourceLocation skin = new ResourceLocation("minecraft", "textures/entity/zombie/zombie.png");
        // Without Oculus the entity gets the dither render type, whose state setup installs
        // entityDitherShader.
        RenderType dither = CamouflageRenderUtil.entityRenderType(skin);
        assertSame(SonaRenderType.entityDither(skin), dither);
        dither.setupRenderState();
        assertNotNull(SonaShaders.entityDitherShader);
        assertSame(SonaShaders.entityDitherShader, RenderSystem.getShader());
        dither.clearRenderState();
        // Loading Oculus alone keeps dither. Only with shaders enabled does the type fall back to
        // entityTranslucent.
        ModList.get().addLoaded("oculus");
        assertSame(dither, CamouflageRenderUtil.entityRenderType(skin));
        IrisApi.getInstance().getConfig().setShadersEnabledAndApply(true);
        assertSame(RenderType.entityTranslucent(skin), CamouflageRenderUtil.entityRenderType(skin));
    }
}
