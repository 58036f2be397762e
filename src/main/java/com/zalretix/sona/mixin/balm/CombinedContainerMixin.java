/*
 * Mixes the accessor interface into Balm's CombinedContainer, so code can cast a combined
 * container to it and read the first of its combined containers.
 */
package com.zalretix.sona.mixin.balm;

import com.zalretix.sona.accessor.ICombinedContainer;

import net.blay09.mods.balm.api.container.CombinedContainer;
import net.blay09.mods.balm.api.container.ExtractionAwareContainer;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(CombinedContainer.class)
public abstract class CombinedContainerMixin implements Container, WorldlyContainer, ExtractionAwareContainer, ICombinedContainer {

    @Shadow @Final private Container[] containers;

    @Unique
    @Override
    public Container getContainer() {
        // Only index zero is read; with an empty array this throws ArrayIndexOutOfBoundsException.
        return containers[0];
    }
}
