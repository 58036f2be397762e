// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client singleton with its level, game renderer and
// main render target.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import java.util.Locale;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;

public class Minecraft {
    public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public final GameRenderer gameRenderer = new GameRenderer(this);
    /**
     * A fixed 854 by 480 target, unlike Minecraft, where the main target follows the window's
     * size.
     */
    private final RenderTarget mainRenderTarget = new TextureTarget(854, 480, true, ON_OSX);

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }
}
