package com.zalretix.sona.mixin;

import net.minecraft.client.renderer.RenderType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the render state of a composite render type; the target class is package-private, so it is named by
 * string.
 */
@Mixin(targets = "net.minecraft.client.renderer.RenderType$CompositeRenderType")
public interface CompositeRenderTypeAccessor {

    @Accessor("state")
    RenderType.CompositeState sona$getState();
}
