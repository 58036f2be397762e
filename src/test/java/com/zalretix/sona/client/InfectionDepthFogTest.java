/*
 * Renders whole client frames and inspects the draws recorded by BufferUploader to check the
 * infection depth fog pass. Setup puts the camera at (8.5, 70.5, 8.5) out of fluid, with game time
 * 100 and render distance 512. It marks the section holding block (8, 70, 8) with infection 35.
 * Each frame then yields either exactly one full-screen quad drawn with infectionDepthFogShader or
 * no draw at all. The pass keeps a copy of the scene color as a texture, and the last test checks
 * when that texture is released.
 */
package com.zalretix.sona.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.BufferUploader.Draw;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.zalretix.sona.SonaTestHost;
import com.zalretix.sona.accessor.mixin.IChunkAccessor;
import com.zalretix.sona.configuration.CommonConfig;
import com.zalretix.sona.init.SonaShaders;

import java.util.List;
import java.util.Set;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The infection depth fog pass, run by rendering client frames (every level stage posted on the Forge bus). */
class InfectionDepthFogTest {
    private final Minecraft minecraft = Minecraft.getInstance();
    private ClientLevel level;

    @BeforeEach
    void clientInAnInfectedSection() {
        new SonaTestHost();
        level = new ClientLevel();
        level.setGameTime(100L);
        minecraft.level = level;
        minecraft.gameRenderer.getMainCamera().setPosition(new Vec3(8.5, 70.5, 8.5));
        minecraft.gameRenderer.getMainCamera().setFluidInCamera(FogType.NONE);
        minecraft.gameRenderer.setRenderDistance(512.0f);
        // Block y 70 lies in section 4 (70 / 16 rounded down), the section the camera stands in.
        infect(35);
    }

    @AfterEach
    void noOculus() {
        ModList.get().removeLoaded("oculus");
        IrisApi.getInstance().getConfig().setShadersEnabledAndApply(false);
    }

    private void infect(int infection) {
        ((IChunkAccessor) level.getChunkAt(new BlockPos(8, 70, 8))).setCachedZoneInfection(4, infection, 0L);
    }

    private List<Draw> frame() {
        // Clearing first means the result holds only this frame's draws. Copying keeps the result
        // stable when the next frame clears the list again.
        BufferUploader.draws().clear();
        // Partial tick 0.5 is added to game time 100, which gives the Time uniform 100.5.
        minecraft.gameRenderer.renderLevel(0.5f, 0L, new PoseStack());
        return List.copyOf(BufferUploader.draws());
    }

    private static Draw only(List<Draw> draws) {
        assertEquals(1, draws.size());
        return draws.get(0);
    }

    @Test
    void infectedSectionDrawsOneFullScreenFogQuad() {
        RenderSystem.setShaderFogColor(0.2f, 0.3f, 0.4f, 1.0f);
        Draw draw = only(frame());
        assertSame(SonaShaders.infectionDepthFogShader, draw.program());
        // Infection 35 gives a fog weight of 0.35.
        assertEquals(0.35f, draw.uniforms().get("FogWeight")[0], 1e-6f);
        // With render distance 512 FogDistance is 160. The end of the test sets 32 and expects 48.
        assertEquals(160.0f, draw.uniforms().get("FogDistance")[0]);
        assertEquals(63.0f, draw.uniforms().get("SeaLevel")[0]);
        assertEquals(100.5f, draw.uniforms().get("Time")[0]);
        assertArrayEquals(new float[]{8.5f, 70.5f, 8.5f}, draw.uniforms().get("CameraPosition"));
        assertArrayEquals(new float[]{0.2f, 0.3f, 0.4f}, draw.uniforms().get("FogColor"));
        Object color = draw.samplers().get("SceneColor");
        Object depth = draw.samplers().get("SceneDepth");
        // Scene color and depth are sampled from two distinct live textures.
        assertNotEquals(color, depth);
        assertTrue(GlStateManager._isTexture((Integer) color) && GlStateManager._isTexture((Integer) depth));
        assertEquals(VertexFormat.Mode.QUADS, draw.mode());
        // The quad's corners span the full 854 by 480 screen, checked in any order.
        assertEquals(Set.of("0.0,480.0", "854.0,480.0", "854.0,0.0", "0.0,0.0"),
                Set.copyOf(draw.vertices().stream().map(v -> v.x() + "," + v.y()).toList()));
        // No shader stays applied and the shader color is white again, so later rendering is
        // unaffected.
        assertNull(ShaderInstance.getLastAppliedShader());
        assertArrayEquals(new float[]{1, 1, 1, 1}, RenderSystem.getShaderColor());

        minecraft.gameRenderer.setRenderDistance(32.0f);
        assertEquals(48.0f, only(frame()).uniforms().get("FogDistance")[0]);
    }

    @Test
    void noInfectionWaterTheSwitchOffOrAShaderPackDrawNothing() {
        // Each step turns off one condition and expects an empty frame: zero infection, camera in
        // water, CHUNK_INFECTION off, and Oculus with a shader pack active.
        infect(0);
        assertEquals(List.of(), frame());
        infect(60);
        minecraft.gameRenderer.getMainCamera().setFluidInCamera(FogType.WATER);
        assertEquals(List.of(), frame());
        minecraft.gameRenderer.getMainCamera().setFluidInCamera(FogType.NONE);
        CommonConfig.CHUNK_INFECTION.set(false);
        assertEquals(List.of(), frame());
        CommonConfig.CHUNK_INFECTION.set(true);
        ModList.get().addLoaded("oculus");
        IrisApi.getInstance().getConfig().setShadersEnabledAndApply(true);
        assertEquals(List.of(), frame());
        // Oculus without a shader pack in use leaves the fog on.
        IrisApi.getInstance().getConfig().setShadersEnabledAndApply(false);
        only(frame());
    }

    @Test
    void loggingOutOrUnloadingTheClientLevelReleasesTheSceneCopy() {
        int copy = (Integer) only(frame()).samplers().get("SceneColor");
        // Unloading a level other than the client's leaves the copy alive. Logging out deletes it.
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(new Level(false)));
        assertTrue(GlStateManager._isTexture(copy));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(GlStateManager._isTexture(copy));

        // The next frame allocates a fresh copy, and unloading the client's own level releases
        // that one.
        int next = (Integer) only(frame()).samplers().get("SceneColor");
        assertTrue(GlStateManager._isTexture(next));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(level));
        assertFalse(GlStateManager._isTexture(next));
    }
}
