// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BaseContainerBlockEntity: a block entity
// holding a list of item slots, with a lock key and Forge's item handler capability.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.LockCode;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

public abstract class BaseContainerBlockEntity extends BlockEntity implements Container {
    protected final NonNullList<ItemStack> items;
    private LockCode f_58621_ = LockCode.f_19102_;

    protected BaseContainerBlockEntity(BlockPos pos, int size) {
        super(pos);
        this.items = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    public void setLockKey(LockCode lockKey) {
        this.f_58621_ = lockKey;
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
        // A slot out of range throws here; the game's chest returns an empty stack.
        ItemStack removed = items.get(slot).m_41620_(count);
        if (items.get(slot).m_41619_()) {
            items.set(slot, ItemStack.f_41583_);
        }
        m_6596_();
        return removed;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        // Stores the stack as given; the game's chest also cuts its count down to the container's
        // stack limit.
        items.set(slot, stack);
        m_6596_();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        if (capability != ForgeCapabilities.ITEM_HANDLER || m_58901_()) {
            return super.getCapability(capability, side);
        }
        Object handler = this instanceof WorldlyContainer worldly && side != null
                ? new SidedInvWrapper(worldly, side) : new InvWrapper(this);
        return LazyOptional.of(() -> capability.cast(handler));
    }
}
