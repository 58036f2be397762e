/*
 * Declares an accessor that hands back one wrapped Container from an object.
 */
package com.zalretix.sona.accessor;

import net.minecraft.world.Container;

public interface ICombinedContainer {

    Container getContainer();
}
