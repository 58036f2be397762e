// Stand-in for Forge's net.minecraftforge.items.VanillaInventoryCodeHooks: hoppers pull from and push into the
// item handler of the neighbouring block entity, one item at a time.
package net.minecraftforge.items;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.Hopper;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;

import org.apache.commons.lang3.tuple.Pair;

public final class VanillaInventoryCodeHooks {
    private VanillaInventoryCodeHooks() {
    }

    /** Pulls one item from the handler above into dest; null when there is no handler above. */
    public static Boolean extractHook(Level level, Hopper dest) {
        // This must stay the class's first lambda (javac names it lambda$extractHook$0).
        return getItemHandler(level, dest, Direction.UP).map(found -> {
            IItemHandler handler = found.getKey();
            for (int i = 0; i < handler.getSlots(); i++) {
                ItemStack offered = handler.extractItem(i, 1, true);
                if (offered.m_41619_()) {
                    continue;
                }
                for (int j = 0; j < dest.m_6643_(); j++) {
                    ItemStack destStack = dest.m_8020_(j);
                    if (dest.m_7013_(j, offered) && (destStack.m_41619_()
                            || destStack.m_41613_() < Math.min(destStack.m_41741_(), dest.m_6893_())
                            && ItemHandlerHelper.canItemStacksStack(offered, destStack))) {
                        ItemStack taken = handler.extractItem(i, 1, false);
                        if (destStack.m_41619_()) {
                            dest.m_6836_(j, taken);
                        } else {
                            destStack.m_41769_(1);
                            dest.m_6836_(j, destStack);
                        }
                        dest.m_6596_();
                        return true;
                    }
                }
            }
            return false;
        }).orElse(null);
    }

    /** Pushes one item of the hopper into the handler it faces. */
    public static boolean insertHook(HopperBlockEntity hopper) {
        Optional<Pair<IItemHandler, Object>> found = getItemHandler(hopper.m_58904_(), hopper, hopper.getFacing());
        if (found.isEmpty()) {
            return false;
        }
        for (int i = 0; i < hopper.m_6643_(); i++) {
            if (!hopper.m_8020_(i).m_41619_()) {
                ItemStack original = hopper.m_8020_(i).m_41777_();
                ItemStack rest = putStackInInventoryAllSlots(hopper, found.get().getValue(), found.get().getKey(),
                        hopper.m_7407_(i, 1));
                if (rest.m_41619_()) {
                    return true;
                }
                hopper.m_6836_(i, original);
            }
        }
        return false;
    }

    /** Offers the stack to every slot of the destination handler; returns what is left. */
    public static ItemStack putStackInInventoryAllSlots(BlockEntity source, Object destination, IItemHandler destInventory,
                                                        ItemStack stack) {
        for (int slot = 0; slot < destInventory.getSlots() && !stack.m_41619_(); slot++) {
            stack = destInventory.insertItem(slot, stack, false);
        }
        return stack;
    }

    /** The handler of the block the hopper faces, seen from that block's facing side, with the block entity. */
    public static Optional<Pair<IItemHandler, Object>> getItemHandler(Level level, Hopper hopper, Direction hopperFacing) {
        double x = hopper.getLevelX() + hopperFacing.stepX;
        double y = hopper.getLevelY() + hopperFacing.stepY;
        double z = hopper.getLevelZ() + hopperFacing.stepZ;
        return getItemHandler(level, x, y, z, hopperFacing.m_122424_());
    }

    public static Optional<Pair<IItemHandler, Object>> getItemHandler(Level level, double x, double y, double z, Direction side) {
        BlockEntity blockEntity = level.m_7702_(new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z)));
        if (blockEntity == null) {
            return Optional.empty();
        }
        Optional<IItemHandler> handler = blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER, side).resolve();
        return handler.isPresent() ? Optional.of(Pair.of(handler.get(), blockEntity)) : Optional.empty();
    }
}
