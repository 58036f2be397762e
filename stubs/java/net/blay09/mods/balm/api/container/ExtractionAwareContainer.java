// Stand-in for Balm's net.blay09.mods.balm.api.container.ExtractionAwareContainer: a container that is told
// about extractions (marker only; nothing here calls into it).
package net.blay09.mods.balm.api.container;

import net.minecraft.world.Container;

public interface ExtractionAwareContainer extends Container {
}
