// Stand-in for ZombieKit's com.zalretix.zombiekit.block.entity.VacuumPackagingMachineBlockEntity: a 2-slot
// machine; its menu's button 0 packs one food from slot 0 into a vacuum-packed one of the same item in slot 1.
package com.zalretix.zombiekit.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;

public class VacuumPackagingMachineBlockEntity extends BaseContainerBlockEntity {
    /** The tag flag of a vacuum-packed stack (the one Sona's RotManager.isWarped reads). */
    public static final String PACKED_KEY = "SonaWarped";

    public VacuumPackagingMachineBlockEntity(BlockPos pos) {
        super(pos, 2);
    }

    public Menu createMenu(int containerId) {
        return new Menu(containerId, this);
    }

    public void packageFood() {
        ItemStack input = m_8020_(0);
        ItemStack output = m_8020_(1);
        if (input.m_41619_() || !input.m_41720_().m_41472_()) {
            return;
        }
        ItemStack packed = input.m_255036_(1);
        packed.m_41784_().m_128379_(PACKED_KEY, true);
        if (output.m_41619_()) {
            m_6836_(1, packed);
        } else if (ItemStack.m_150942_(output, packed) && output.m_41613_() < output.m_41741_()) {
            output.m_41769_(1);
            m_6836_(1, output);
        } else {
            return;
        }
        m_7407_(0, 1);
    }

    public static class Menu extends AbstractContainerMenu {
        private final VacuumPackagingMachineBlockEntity machine;

        public Menu(int containerId, VacuumPackagingMachineBlockEntity machine) {
            super(containerId);
            this.machine = machine;
            m_38897_(new Slot(machine, 0));
            m_38897_(new Slot(machine, 1));
        }

        @Override
        public boolean clickMenuButton(Player player, int id) {
            if (id != 0) {
                return false;
            }
            machine.packageFood();
            return true;
        }
    }
}
