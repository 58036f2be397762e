/*
 * Sends container packets through a server listener and checks how food rot combines as stacks
 * move between slots. Rot merges weighted by count: 6 apples at rot 50 plus 4 at rot 20 give (6 ×
 * 50 + 4 × 20) / 10 = 38. A stack with an older save time first rots up to NOW. Turning off
 * ROT_OPEN or ROT_STACKABLE restores vanilla results. Recipe placement and button packets merge
 * only when run on the test's own thread, which runMoving calls the server thread.
 */
package com.zalretix.sona.manager;

import static com.zalretix.sona.SonaTestHost.NOW;
import static com.zalretix.sona.SonaTestHost.food;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalretix.sona.SonaTestHost;
import com.zalretix.sona.configuration.CommonConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundPlaceRecipePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.items.ItemHandlerHelper;

import org.junit.jupiter.api.Test;

class MenuRotTest {
    /**
     * The listener and inventory fields both read host.player, so host must be built first.
     */
    private final SonaTestHost host = new SonaTestHost();
    private final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(host.server, host.player);
    private final Inventory inventory = host.player.m_150109_();

    private void click(int slot) {
        // Container id 1 matches the id every menu here is built with. A PICKUP click with button
        // 0 either picks up or places the slot's stack.
        connection.handleContainerClick(new ServerboundContainerClickPacket(1, slot, 0, ClickType.PICKUP));
    }

    private ItemStack moveChestOntoInventory(long chestSavedAt) {
        Container chest = host.chest(new BlockPos(0, 64, 0));
        chest.m_6836_(0, food(Items.APPLE, 4, 20, chestSavedAt));
        inventory.setItem(0, food(Items.APPLE, 6, 50, NOW));
        host.player.f_36096_ = new ChestMenu(1, inventory, chest);
        // Menu slots 0 to 26 are the chest, so 27 is inventory slot 0. The two clicks lift the
        // chest apples and drop them onto the inventory stack.
        click(0);
        click(27);
        return inventory.getItem(0);
    }

    @Test
    void pickUpAndPlaceMergesRotByWeight() {
        ItemStack merged = moveChestOntoInventory(NOW);
        assertEquals(10, merged.m_41613_());
        assertEquals(38, RotManager.getRot(merged), 1e-9);
        // A whole stack moved into an empty slot keeps its rot.
        click(27);
        click(5);
        assertEquals(38, RotManager.getRot(host.player.f_36096_.m_38853_(5).m_7993_()), 1e-9);
    }

    @Test
    void olderStackRotsUpToNowBeforeWeighting() {
        ItemStack merged = moveChestOntoInventory(NOW - 1000);
        // The chest stack gains 1000 ticks of rot before weighting, and the merged stack's save
        // time becomes NOW.
        assertEquals((6 * 50 + 4 * (20 + 1000 * RotManager.ROT_PER_TICK)) / 10, RotManager.getRot(merged), 1e-9);
        assertEquals(NOW, RotManager.getRotSaveTime(merged));
    }

    @Test
    void doubleChestReconcilesOnTheSecondChest() {
        Container first = host.chest(new BlockPos(0, 64, 0));
        Container second = host.chest(new BlockPos(1, 64, 0));
        second.m_6836_(3, food(Items.APPLE, 6, 50, NOW));
        inventory.setItem(0, food(Items.APPLE, 4, 20, NOW));
        host.player.f_36096_ = new ChestMenu(1, inventory, new CompoundContainer(first, second));
        // In the 54-slot double chest, 54 is inventory slot 0 and 30 is slot 3 of the second
        // chest, where the same weighting gives 38.
        click(54);
        click(30);
        assertEquals(10, second.m_8020_(3).m_41613_());
        assertEquals(38, RotManager.getRot(second.m_8020_(3)), 1e-9);
    }

    @Test
    void switchesOffKeepVanillaResults() {
        ItemStack tagged = food(Items.APPLE, 1, 20, NOW);
        // While ROT_STACKABLE is on, a rot-tagged apple stacks with an untagged one.
        assertTrue(ItemHandlerHelper.canItemStacksStack(tagged, new ItemStack(Items.APPLE, 1)));
        CommonConfig.ROT_OPEN.set(false);
        // With ROT_OPEN off, placing leaves the target's rot of 50 unchanged.
        assertEquals(50, RotManager.getRot(moveChestOntoInventory(NOW)), 1e-9);

        CommonConfig.ROT_OPEN.set(true);
        CommonConfig.ROT_STACKABLE.set(false);
        assertFalse(ItemHandlerHelper.canItemStacksStack(tagged, new ItemStack(Items.APPLE, 1)));
        // Different rot no longer stacks: placing swaps the stacks.
        ItemStack swapped = moveChestOntoInventory(NOW);
        // The held 4 apples at rot 20 land in slot 0 instead of merging.
        assertEquals(4, swapped.m_41613_());
        assertEquals(20, RotManager.getRot(swapped), 1e-9);
    }

    /** A crafting-style menu whose recipe placement and button both move 4 food from inventory slot 1 onto the grid. */
    private static final class MovingMenu extends RecipeBookMenu {
        private final SimpleContainer grid = new SimpleContainer(1);

        MovingMenu(Inventory inventory) {
            super(1);
            m_38897_(new Slot(grid, 0));
            m_38897_(new Slot(inventory, 1));
        }

        /**
         * Takes 4 items from slot 1 and adds them to grid slot 0, onto the 6 already there.
         */
        private void move() {
            ItemStack taken = m_38853_(1).remove(4);
            m_38853_(0).m_150656_(taken, 4);
        }

        @Override
        public void handlePlacement(boolean placeAll, ResourceLocation recipe, ServerPlayer player) {
            move();
        }

        @Override
        public boolean clickMenuButton(Player player, int id) {
            move();
            return true;
        }
    }

    private double runMoving(Runnable packet, boolean serverThread) throws InterruptedException {
        MovingMenu menu = new MovingMenu(inventory);
        menu.grid.m_6836_(0, food(Items.APPLE, 6, 50, NOW));
        inventory.setItem(1, food(Items.APPLE, 4, 20, NOW));
        host.player.f_36096_ = menu;
        // The packet runs directly on the test's thread, or else on a fresh thread that join waits
        // for before the checks.
        if (serverThread) {
            packet.run();
        } else {
            Thread other = new Thread(packet);
            other.start();
            other.join();
        }
        // Both paths bring the count to 10; only the resulting rot differs.
        assertEquals(10, menu.grid.m_8020_(0).m_41613_());
        return RotManager.getRot(menu.grid.m_8020_(0));
    }

    @Test
    void recipePlacementAndButtonsRunInAMenuTransactionOnTheServerThread() throws InterruptedException {
        Runnable place = () -> connection.handlePlaceRecipe(new ServerboundPlaceRecipePacket(1, new ResourceLocation("bread"), false));
        Runnable button = () -> connection.handleContainerButtonClick(new ServerboundContainerButtonClickPacket(1, 0));
        assertEquals(38, runMoving(place, true), 1e-9);
        assertEquals(38, runMoving(button, true), 1e-9);
        // Run from another thread, the move gets no merge, so the grid keeps rot 50 instead of 38.
        assertEquals(50, runMoving(place, false), 1e-9);
        assertEquals(50, runMoving(button, false), 1e-9);
    }
}
