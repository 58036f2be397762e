// Stand-in for Balm's net.blay09.mods.balm.api.container.CombinedContainer: several containers seen as one, their
// slots numbered one after another and open on every face.
package net.blay09.mods.balm.api.container;

import java.util.stream.IntStream;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;

public class CombinedContainer implements Container, WorldlyContainer, ExtractionAwareContainer {
    private final Container[] containers;

    public CombinedContainer(Container... containers) {
        this.containers = containers;
    }

    /** The container holding the combined slot, with the slot turned into its own index in slot[0]. */
    private Container locate(int[] slot) {
        for (Container container : containers) {
            if (slot[0] < container.m_6643_()) {
                return container;
            }
            slot[0] -= container.m_6643_();
        }
        throw new IndexOutOfBoundsException("slot past the combined containers");
    }

    @Override
    public int m_6643_() {
        int size = 0;
        for (Container container : containers) {
            size += container.m_6643_();
        }
        return size;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        int[] index = {slot};
        return locate(index).m_8020_(index[0]);
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        int[] index = {slot};
        return locate(index).m_7407_(index[0], count);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        int[] index = {slot};
        locate(index).m_6836_(index[0], stack);
    }

    @Override
    public void m_6596_() {
        for (Container container : containers) {
            container.m_6596_();
        }
    }

    @Override
    public int[] m_7071_(Direction side) {
        return IntStream.range(0, m_6643_()).toArray();
    }

    @Override
    public boolean m_7155_(int slot, ItemStack stack, Direction side) {
        return m_7013_(slot, stack);
    }

    @Override
    public boolean m_7157_(int slot, ItemStack stack, Direction side) {
        return true;
    }
}
