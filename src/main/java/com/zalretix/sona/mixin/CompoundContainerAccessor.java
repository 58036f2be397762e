/*
 * Generates getters for the two halves of vanilla's compound container, so code can reach each
 * half through ICompoundContainerAccessor.
 */
package com.zalretix.sona.mixin;

import com.zalretix.sona.accessor.mixin.ICompoundContainerAccessor;

import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CompoundContainer.class)
public interface CompoundContainerAccessor extends ICompoundContainerAccessor {

    @Override
    @Accessor("f_18910_")
    Container getContainer1();

    @Override
    @Accessor("f_18911_")
    Container getContainer2();
}
