// Stand-in for Minecraft's net.minecraft.world.CompoundContainer: two containers seen as one (a double chest).
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft, the max stack size and placement check are not passed on to the halves here:
 * they stay the interface defaults (64, and always true).
 */
public class CompoundContainer implements Container {
    private final Container f_18910_;
    private final Container f_18911_;

    public CompoundContainer(Container first, Container second) {
        this.f_18910_ = first;
        this.f_18911_ = second;
    }

    @Override
    public int m_6643_() {
        return f_18910_.m_6643_() + f_18911_.m_6643_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        int first = f_18910_.m_6643_();
        return slot < first ? f_18910_.m_8020_(slot) : f_18911_.m_8020_(slot - first);
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        int first = f_18910_.m_6643_();
        return slot < first ? f_18910_.m_7407_(slot, count) : f_18911_.m_7407_(slot - first, count);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        int first = f_18910_.m_6643_();
        if (slot < first) {
            f_18910_.m_6836_(slot, stack);
        } else {
            f_18911_.m_6836_(slot - first, stack);
        }
    }

    @Override
    public void m_6596_() {
        f_18910_.m_6596_();
        f_18911_.m_6596_();
    }
}
