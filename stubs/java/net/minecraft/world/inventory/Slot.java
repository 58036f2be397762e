// Stand-in for Minecraft's net.minecraft.world.inventory.Slot: one slot of a container shown in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container f_40218_;
    private final int slot;
    public int f_40219_;

    public Slot(Container container, int slot) {
        this.f_40218_ = container;
        this.slot = slot;
    }

    public int m_150661_() {
        return slot;
    }

    public ItemStack m_7993_() {
        return f_40218_.m_8020_(slot);
    }

    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    public void m_5852_(ItemStack stack) {
        set(stack);
    }

    public void set(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        setChanged();
    }

    public void setChanged() {
        f_40218_.m_6596_();
    }

    public ItemStack remove(int amount) {
        return f_40218_.m_7407_(slot, amount);
    }

    public int m_6641_() {
        return f_40218_.m_6893_();
    }

    /** Puts up to {@code amount} of {@code stack} into this slot, merging with what it holds; returns the rest. */
    public ItemStack m_150656_(ItemStack stack, int amount) {
        ItemStack held = m_7993_();
        int moved = Math.min(Math.min(amount, stack.m_41613_()), Math.min(m_6641_(), stack.m_41741_()) - held.m_41613_());
        if (moved > 0) {
            if (held.m_41619_()) {
                set(stack.m_41620_(moved));
            } else if (ItemStack.m_150942_(held, stack)) {
                stack.m_41774_(moved);
                held.m_41769_(moved);
                set(held);
            }
        }
        return stack;
    }
}
