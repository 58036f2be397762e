// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: menu slots, the carried stack and
// plain PICKUP clicks (pick up, place, merge with the same item and tags, else swap).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    public final int f_38840_;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(int containerId) {
        this.f_38840_ = containerId;
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    public ItemStack m_142621_() {
        return carried;
    }

    public void m_142503_(ItemStack stack) {
        carried = stack;
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Other click types and clicks outside the slots, such as slot -999, do nothing here;
        // Minecraft handles them, dropping the carried stack on an outside click.
        if (clickType != ClickType.PICKUP || slotId < 0 || slotId >= f_38839_.size()) {
            return;
        }
        Slot slot = f_38839_.get(slotId);
        ItemStack held = slot.m_7993_();
        ItemStack carriedStack = m_142621_();
        if (carriedStack.m_41619_()) {
            if (!held.m_41619_()) {
                m_142503_(slot.remove(button == 0 ? held.m_41613_() : (held.m_41613_() + 1) / 2));
            }
        } else if (held.m_41619_() || ItemStack.m_150942_(held, carriedStack)) {
            m_142503_(slot.m_150656_(carriedStack, button == 0 ? carriedStack.m_41613_() : 1));
        } else {
            slot.set(carriedStack);
            m_142503_(held);
        }
    }
}
