package com.zalretix.sona.accessor.mixin;

import net.minecraft.world.Container;

/**
 * The two halves of a compound (double chest) container.
 */
public interface ICompoundContainerAccessor {

    Container getContainer1();

    Container getContainer2();
}
