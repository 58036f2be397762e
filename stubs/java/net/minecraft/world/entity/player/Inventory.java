// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: 36 items, 4 armor and 1 offhand slot.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    private NonNullList<ItemStack> list(int[] slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot[0] < list.size()) {
                return list;
            }
            slot[0] -= list.size();
        }
        return null;
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    public ItemStack getItem(int slot) {
        int[] index = {slot};
        NonNullList<ItemStack> list = list(index);
        return list == null ? ItemStack.f_41583_ : list.get(index[0]);
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return getItem(slot);
    }

    public ItemStack getSelected() {
        return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    public ItemStack removeItem(int slot, int count) {
        int[] index = {slot};
        NonNullList<ItemStack> list = list(index);
        if (list == null || list.get(index[0]).m_41619_()) {
            return ItemStack.f_41583_;
        }
        ItemStack removed = list.get(index[0]).m_41620_(count);
        if (list.get(index[0]).m_41619_()) {
            list.set(index[0], ItemStack.f_41583_);
        }
        return removed;
    }

    @Override
    public ItemStack m_7407_(int slot, int count) {
        return removeItem(slot, count);
    }

    public void setItem(int slot, ItemStack stack) {
        int[] index = {slot};
        NonNullList<ItemStack> list = list(index);
        if (list != null) {
            list.set(index[0], stack);
        }
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        setItem(slot, stack);
    }

    /**
     * Does nothing here; Minecraft bumps the inventory's change counter.
     */
    @Override
    public void m_6596_() {
    }

    /** Adds the stack to the given slot, or to matching then empty main slots when slot is -1. */
    public boolean add(int slot, ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // An explicit slot is overwritten with a copy, discarding its old stack; Minecraft merges
        // into that slot instead.
        if (slot >= 0) {
            f_35974_.set(slot, stack.m_41777_());
            stack.m_41764_(0);
            return true;
        }
        int before;
        do {
            before = stack.m_41613_();
            stack.m_41764_(addResource(stack));
        } while (!stack.m_41619_() && stack.m_41613_() < before);
        // Minecraft also empties the stack and returns true for a creative player.
        return stack.m_41613_() < before || stack.m_41619_();
    }

    public boolean m_36054_(ItemStack stack) {
        return add(-1, stack);
    }

    private int addResource(ItemStack stack) {
        int slot = -1;
        // The search starts at main slot 0; Minecraft first tries the selected slot and the
        // offhand, and skips unstackable items.
        for (int i = 0; i < f_35974_.size() && slot < 0; i++) {
            ItemStack held = f_35974_.get(i);
            if (!held.m_41619_() && ItemStack.m_150942_(held, stack) && held.m_41613_() < held.m_41741_()) {
                slot = i;
            }
        }
        for (int i = 0; i < f_35974_.size() && slot < 0; i++) {
            if (f_35974_.get(i).m_41619_()) {
                slot = i;
            }
        }
        return slot < 0 ? stack.m_41613_() : addResource(slot, stack);
    }

    /** Moves as much of the stack as fits into the slot; returns how many are left. */
    public int addResource(int slot, ItemStack stack) {
        ItemStack held = getItem(slot);
        if (held.m_41619_()) {
            held = stack.m_255036_(0);
            setItem(slot, held);
        }
        int moved = Math.min(stack.m_41613_(), held.m_41741_() - held.m_41613_());
        held.m_41769_(moved);
        return stack.m_41613_() - moved;
    }

    public void tick() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).m_41619_()) {
                    list.get(i).onInventoryTick(f_35978_.m_9236_(), f_35978_, i, f_35977_);
                }
            }
        }
    }
}
