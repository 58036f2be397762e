/*
 * Generates a getter on vanilla's texture state shard, so SonaRenderType.translucentEmissive can
 * copy an emissive type's texture; when the shard binds no texture, the Optional is empty.
 */
package com.zalretix.sona.mixin;

import java.util.Optional;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the texture a texture state binds.
 */
@Mixin(RenderStateShard.TextureStateShard.class)
public interface TextureStateShardAccessor {

    @Accessor("texture")
    Optional<ResourceLocation> sona$getTexture();
}
