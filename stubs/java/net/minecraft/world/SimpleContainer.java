// Stand-in for Minecraft's net.minecraft.world.SimpleContainer: a plain list of slots.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    protected final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        this.items = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    @Override
    public int m_6643_() {
        return items.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        ItemStack removed = items.get(slot).m_41620_(count);
        if (items.get(slot).m_41619_()) {
            items.set(slot, ItemStack.f_41583_);
        }
        m_6596_();
        return removed;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Stores oversized stacks as they are; Minecraft trims them to the max stack size.
        items.set(slot, stack);
        m_6596_();
    }

    @Override
    public void m_6596_() {
    }
}
