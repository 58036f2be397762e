/*
 * Moves food by hopper, item handler, give, pickup, the packaging machine, player ticks and block
 * use. Each test checks that the stack where the food lands holds the count-weighted mean rot and
 * a save time equal to the level's clock. Every test gets a fresh host at game time NOW, so stacks
 * built by apples start with no elapsed rot. Chests are placed along x from 100 by a counter, so
 * they never share a position.
 */
package com.zalretix.sona.automation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalretix.sona.SonaTestHost;
import com.zalretix.sona.accessor.ICombinedContainer;
import com.zalretix.sona.manager.RotManager;
import com.zalretix.zombiekit.block.entity.VacuumPackagingMachineBlockEntity;

import java.util.function.UnaryOperator;

import net.blay09.mods.balm.api.container.CombinedContainer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundContainerButtonClickPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.LockCode;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.wrapper.CombinedInvWrapper;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.items.wrapper.SidedInvWrapper;

import org.junit.jupiter.api.Test;

/** Issue 4: rot follows food moved by hoppers, item handlers, give, pickup, packaging, player ticks and block use. */
class RotAutomationTest {
    /**
     * JUnit creates one instance per test method by default, so each test gets its own host and
     * player.
     */
    private final SonaTestHost host = new SonaTestHost();
    private final Inventory inventory = host.player.m_150109_();
    /**
     * Offset for the next chest's x coordinate; each chest() call bumps it, so successive chests
     * stay one block apart.
     */
    private int nextPos;

    /**
     * Saved at NOW, the host's clock, so no rot accrues before the code under test runs.
     */
    private static ItemStack apples(int count, double rot) {
        return SonaTestHost.food(Items.APPLE, count, rot, SonaTestHost.NOW);
    }

    /**
     * Rot is compared to within 1e-9, and the save time must equal the current game time, so a
     * stack whose rot was not brought up to date fails.
     */
    private void assertRot(ItemStack stack, int count, double rot) {
        assertEquals(count, stack.m_41613_(), "count of " + stack);
        assertEquals(rot, RotManager.getRot(stack), 1e-9, "rot of " + stack);
        assertEquals(host.level.m_46467_(), RotManager.getRotSaveTime(stack), "save time of " + stack);
    }

    private ChestBlockEntity chest() {
        return host.chest(new BlockPos(100 + nextPos++, 64, 0));
    }

    /**
     * One block below the chest, where a hopper pulls from the container above it.
     */
    private HopperBlockEntity hopperUnder(ChestBlockEntity above) {
        HopperBlockEntity hopper = new HopperBlockEntity(above.m_58899_().m_121945_(Direction.DOWN));
        host.level.setBlockEntity(hopper);
        return hopper;
    }

    @Test
    void hopperPullsAndPushesFoodWithWeightedRot() {
        ChestBlockEntity above = chest();
        HopperBlockEntity hopper = hopperUnder(above);
        hopper.m_6836_(0, apples(1, 10));
        above.m_6836_(4, apples(1, 30));
        HopperBlockEntity.pushItemsTick(host.level, hopper.m_58899_(), hopper);
        // Weighted by count: (1 × 10 + 1 × 30) / 2 = 20, and the pulled chest slot ends empty.
        assertRot(hopper.m_8020_(0), 2, 20);
        assertTrue(above.m_8020_(4).m_41619_());
        ChestBlockEntity below = host.chest(hopper.m_58899_().m_121945_(Direction.DOWN));
        below.m_6836_(0, apples(1, 40));
        HopperBlockEntity.pushItemsTick(host.level, hopper.m_58899_(), hopper);
        // Pushing one apple at 20 onto one at 40 gives (20 + 40) / 2 = 30, and one apple at 20
        // stays in the hopper.
        assertRot(below.m_8020_(0), 2, 30);
        assertRot(hopper.m_8020_(0), 1, 20);
    }

    @Test
    void lockedChestIsHiddenFromTheHopper() {
        ChestBlockEntity above = chest();
        HopperBlockEntity hopper = hopperUnder(above);
        above.m_6836_(0, apples(1, 30));
        above.setLockKey(new LockCode("key"));
        HopperBlockEntity.pushItemsTick(host.level, hopper.m_58899_(), hopper);
        // While locked, the chest must keep its apple and the hopper must stay empty; once the key
        // is set back to f_19102_, the next tick pulls the apple with its rot of 30 unchanged.
        assertEquals(1, above.m_8020_(0).m_41613_());
        assertTrue(hopper.m_8020_(0).m_41619_());
        above.setLockKey(LockCode.f_19102_);
        HopperBlockEntity.pushItemsTick(host.level, hopper.m_58899_(), hopper);
        assertTrue(above.m_8020_(0).m_41619_());
        assertRot(hopper.m_8020_(0), 1, 30);
    }

    /** Puts 1 at rot 0 into the physical slot, inserts 3 at rot 40 along the path: 4 at rot 30 land there. */
    private void mergesInto(IItemHandlerModifiable physical, int slot, UnaryOperator<ItemStack> insert) {
        physical.setStackInSlot(slot, apples(1, 0));
        // An empty remainder means the path accepted the whole stack.
        assertTrue(insert.apply(apples(3, 40)).m_41619_());
        assertRot(physical.getStackInSlot(slot), 4, 30);
    }

    /** A mod's own handler over a chest: its insert is none of the Forge methods the mod wraps. */
    private InvWrapper ownHandler() {
        return new InvWrapper(chest()) {
            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                ItemStack held = getStackInSlot(slot);
                // Refuses a stack that can't merge with the held one; otherwise it accepts all of
                // it, ignoring slot limits, so the whole insert lands in one slot.
                if (!held.m_41619_() && !ItemStack.m_150942_(held, stack)) {
                    return stack;
                }
                // Only a real insert changes the slot; a simulated one still reports full
                // acceptance.
                if (!simulate && held.m_41619_()) {
                    setStackInSlot(slot, stack.m_41777_());
                } else if (!simulate) {
                    held.m_41769_(stack.m_41613_());
                }
                return ItemStack.f_41583_;
            }
        };
    }

    @Test
    void itemHandlerInsertsMergeRotInThePhysicalSlot() {
        ItemStackHandler handler = new ItemStackHandler(2);
        mergesInto(handler, 1, stack -> handler.insertItem(1, stack, false));
        InvWrapper chest = new InvWrapper(chest());
        // A second InvWrapper over the same chest checks that the merged rot reaches the slot the
        // first wrapper reads.
        mergesInto(chest, 3, stack -> new InvWrapper(chest.getInv()).insertItem(3, stack, false));
        // Balm's combined container is a WorldlyContainer: face slot 3 is slot 1 of its second part.
        SimpleContainer first = new SimpleContainer(2);
        ChestBlockEntity second = chest();
        CombinedContainer balm = new CombinedContainer(first, second);
        assertSame(first, ((ICombinedContainer) balm).getContainer());
        mergesInto(new InvWrapper(second), 1, stack -> new SidedInvWrapper(balm, Direction.UP).insertItem(3, stack, false));
        InvWrapper own = ownHandler();
        mergesInto(own, 0, stack -> ItemHandlerHelper.insertItem(own, stack, false));
        // Slot 7 of the combined handler is slot 5 of the chest; its apple was saved 1000 ticks ago, so it has
        // risen to rot 1 by the merge.
        InvWrapper part = ownHandler();
        part.setStackInSlot(5, SonaTestHost.food(Items.APPLE, 1, 0, SonaTestHost.NOW - 1000));
        CombinedInvWrapper combined = new CombinedInvWrapper(new ItemStackHandler(2), part);
        assertTrue(ItemHandlerHelper.insertItemStacked(combined, apples(3, 40), false).m_41619_());
        // (1000 × 0.001 + 3 × 40) / 4 = (1 + 120) / 4 = 30.25.
        assertRot(part.getStackInSlot(5), 4, (1000 * RotManager.ROT_PER_TICK + 3 * 40) / 4);

        // Simulated inserts of rot-90 apples must report full acceptance yet leave both slots at 4
        // apples with rot 30.
        assertTrue(handler.insertItem(1, apples(3, 90), true).m_41619_());
        assertTrue(ItemHandlerHelper.insertItem(own, apples(3, 90), true).m_41619_());
        assertRot(handler.getStackInSlot(1), 4, 30);
        assertRot(own.getStackInSlot(0), 4, 30);
    }

    @Test
    void giveMergesRotAndDropsWhatDoesNotFit() {
        inventory.setItem(0, apples(5, 20));
        ItemHandlerHelper.giveItemToPlayer(host.player, apples(5, 60), -1);
        // (5 × 20 + 5 × 60) / 10 = 40.
        assertRot(inventory.getItem(0), 10, 40);
        // Slots 1 to 35 are filled with stone, so the apples can only merge into slot 0.
        for (int slot = 1; slot < 36; slot++) {
            inventory.setItem(slot, new ItemStack(Items.STONE, 64));
        }
        ItemHandlerHelper.giveItemToPlayer(host.player, apples(60, 60), -1);
        // Slot 0 takes 54 more apples: (10 × 40 + 54 × 60) / 64 = 3640 / 64 = 56.875. The other 6
        // drop as one item entity that keeps rot 60.
        assertRot(inventory.getItem(0), 64, (10 * 40 + 54 * 60) / 64.0);
        assertEquals(1, host.level.getEntities().size());
        assertRot(((ItemEntity) host.level.getEntities().get(0)).m_32055_(), 6, 60);
    }

    @Test
    void pickupMergesRotAndReturnsTheRemainder() {
        inventory.setItem(2, apples(2, 0));
        assertEquals(0, inventory.addResource(2, apples(2, 80)));
        // addResource returns the count that did not fit, 0 here, and (2 × 0 + 2 × 80) / 4 = 40.
        assertRot(inventory.getItem(2), 4, 40);
        assertEquals(2, inventory.addResource(2, apples(62, 80)));
        // Only 60 of the 62 fit: (4 × 40 + 60 × 80) / 64 = 4960 / 64 = 77.5, so 2 are returned.
        assertRot(inventory.getItem(2), 64, (4 * 40 + 60 * 80) / 64.0);
    }

    @Test
    void packagingCarriesTheFoodsRotAndStopsItRotting() {
        VacuumPackagingMachineBlockEntity machine = new VacuumPackagingMachineBlockEntity(new BlockPos(0, 70, 0));
        host.level.setBlockEntity(machine);
        machine.m_6836_(0, apples(3, 25));
        host.player.f_36096_ = machine.createMenu(7);
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(host.server, host.player);
        // Container id 7 matches the menu created above, so the listener delivers the button click
        // to this machine's menu.
        connection.handleContainerButtonClick(new ServerboundContainerButtonClickPacket(7, 0));
        assertRot(machine.m_8020_(0), 2, 25);
        assertRot(machine.m_8020_(1), 1, 25);
        assertTrue(RotManager.isWarped(machine.m_8020_(1)));
        assertFalse(RotManager.isWarped(machine.m_8020_(0)));
        // A second pack from food at rot 55 joins the first: the product takes its ingredient's rot.
        machine.m_6836_(0, apples(1, 55));
        connection.handleContainerButtonClick(new ServerboundContainerButtonClickPacket(7, 0));
        // The first pack at 25 and the second at 55 average to (25 + 55) / 2 = 40.
        assertRot(machine.m_8020_(1), 2, 40);

        inventory.setItem(0, machine.m_7407_(1, 2));
        host.level.setGameTime(SonaTestHost.NOW + 1000);
        host.player.tick();
        // A warped stack rots at rate 0, so after 1000 ticks the player tick keeps its rot at 40
        // and still stamps the new save time.
        assertRot(inventory.getItem(0), 2, 40);
    }

    @Test
    void playerTickRaisesRotAndReconcilesListenerMerges() {
        inventory.setItem(0, apples(2, 10));
        inventory.setItem(1, apples(2, 30));
        // At the END phase, the listener moves slot 1's apples onto slot 0 by growing the count
        // directly, with no rot handling of its own.
        MinecraftForge.EVENT_BUS.addListener(TickEvent.PlayerTickEvent.class, event -> {
            if (event.player == host.player && event.phase == TickEvent.Phase.END) {
                ItemStack moved = inventory.removeItem(1, 2);
                inventory.getItem(0).m_41769_(moved.m_41613_());
            }
        });
        host.level.setGameTime(SonaTestHost.NOW + 1000);
        host.player.tick();
        double rise = 1000 * RotManager.ROT_PER_TICK;
        // Both stacks first rise by 1000 × 0.001 = 1, so the merge gives (2 × 11 + 2 × 31) / 4 =
        // 21, which is 20 + rise.
        assertRot(inventory.getItem(0), 4, 20 + rise);
        assertTrue(inventory.getItem(1).m_41619_());
    }

    @Test
    void usingFoodOnAContainerBlockReconcilesItsStack() {
        ChestBlockEntity chest = chest();
        chest.m_6836_(0, apples(2, 0));
        inventory.setItem(inventory.f_35977_, apples(2, 60));
        InteractionResult result = host.player.f_8941_.useItemOn(host.player, host.level, inventory.getSelected(),
                InteractionHand.MAIN_HAND, new BlockHitResult(chest.m_58899_(), Direction.UP));
        assertEquals(InteractionResult.SUCCESS, result);
        // Using the held food on the chest moves both apples in: (2 × 0 + 2 × 60) / 4 = 30, and
        // the hand is left empty.
        assertRot(chest.m_8020_(0), 4, 30);
        assertTrue(inventory.getSelected().m_41619_());
    }
}
