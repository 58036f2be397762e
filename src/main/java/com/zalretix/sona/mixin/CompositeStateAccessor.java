/*
 * Mixin accessor interface: code casts a RenderType.CompositeState to it to read eleven of its
 * render state shard fields, one getter per field. Mixin generates the getter bodies when the
 * target class loads, so the interface has no implementation of its own.
 */
package com.zalretix.sona.mixin;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RenderType.CompositeState.class)
public interface CompositeStateAccessor {

    /**
     * Each string must match a field name of the target exactly, and each return type must match
     * that field's declared type, or the mixin fails to apply.
     */
    @Accessor("textureState")
    RenderStateShard.EmptyTextureStateShard sona$getTextureState();

    @Accessor("shaderState")
    RenderStateShard.ShaderStateShard sona$getShaderState();

    @Accessor("transparencyState")
    RenderStateShard.TransparencyStateShard sona$getTransparencyState();

    @Accessor("depthTestState")
    RenderStateShard.DepthTestStateShard sona$getDepthTestState();

    @Accessor("cullState")
    RenderStateShard.CullStateShard sona$getCullState();

    @Accessor("lightmapState")
    RenderStateShard.LightmapStateShard sona$getLightmapState();

    @Accessor("overlayState")
    RenderStateShard.OverlayStateShard sona$getOverlayState();

    @Accessor("layeringState")
    RenderStateShard.LayeringStateShard sona$getLayeringState();

    @Accessor("outputState")
    RenderStateShard.OutputStateShard sona$getOutputState();

    @Accessor("texturingState")
    RenderStateShard.TexturingStateShard sona$getTexturingState();

    @Accessor("writeMaskState")
    RenderStateShard.WriteMaskStateShard sona$getWriteMaskState();


}
