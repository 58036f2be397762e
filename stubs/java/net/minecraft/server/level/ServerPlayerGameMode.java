// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: a player using an item on a block.
// The one block use here: a container block takes the held stack out of the hand into its first slot that is
// empty or holds the same item and tags.
package net.minecraft.server.level;

import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
                                       BlockHitResult hit) {
        if (stack.m_41619_() || !(level.m_7702_(hit.m_82425_()) instanceof Container container)) {
            return InteractionResult.PASS;
        }
        Inventory inventory = player.m_150109_();
        int handSlot = hand == InteractionHand.MAIN_HAND ? inventory.f_35977_ : inventory.m_6643_() - 1;
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack held = container.m_8020_(slot);
            int moved = Math.min(stack.m_41613_(), Math.min(container.m_6893_(), stack.m_41741_()) - held.m_41613_());
            if (moved > 0 && (held.m_41619_() || ItemStack.m_150942_(held, stack))) {
                ItemStack taken = inventory.removeItem(handSlot, moved);
                if (!held.m_41619_()) {
                    held.m_41769_(taken.m_41613_());
                    taken = held;
                }
                container.m_6836_(slot, taken);
                container.m_6596_();
                return InteractionResult.SUCCESS;
            }
        }
        return InteractionResult.PASS;
    }
}
