/*
 * Tests RotManager against a SonaTestHost player, using rotting apples made by SonaTestHost.food.
 * It covers stack grouping that ignores rot data, CompoundTag equality and hashing that follow the
 * ROT_STACKABLE setting, and an inventory tick that brings rot up to the current time.
 */
package com.zalretix.sona.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalretix.sona.SonaTestHost;
import com.zalretix.sona.configuration.CommonConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class RotManagerTest {
    private final SonaTestHost host = new SonaTestHost();

    @Test
    void groupsLeaveRotOutButFullStacksDoNot() {
        // food takes item, count, rot and save time: the tick test reads the third back as rot and
        // sees the fourth restamped to NOW.
        ItemStack rotten = SonaTestHost.food(Items.APPLE, 3, 40, 10);
        ItemStack plain = new ItemStack(Items.APPLE, 3);
        // The two stacks share item and tags apart from rot data, so they form one group but not
        // one full stack.
        assertTrue(RotManager.sameGroup(rotten, plain));
        assertFalse(RotManager.sameFullStack(rotten, plain));
        assertTrue(RotManager.sameFullStack(rotten, rotten.m_41777_()));
        assertFalse(RotManager.sameFullStack(rotten, rotten.m_255036_(2)));
        assertTrue(RotManager.sameFullStack(null, null));
        assertFalse(RotManager.sameFullStack(plain, null));
        ItemStack named = plain.m_41777_();
        named.m_41784_().m_128405_("Other", 1);
        // Any other tag breaks the group, so only the rot data is left out of it.
        assertFalse(RotManager.sameGroup(plain, named));
        // Equal stone stacks form no group, so equality alone is not enough.
        assertFalse(RotManager.sameGroup(new ItemStack(Items.STONE, 1), new ItemStack(Items.STONE, 1)));
        assertFalse(RotManager.sameGroup(plain, new ItemStack(Items.BREAD, 3)));
    }

    @Test
    void compatibleTagEqualityAndHashFollowRotStacking() {
        CompoundTag first = SonaTestHost.food(Items.APPLE, 1, 10, 10).m_41783_();
        CompoundTag second = SonaTestHost.food(Items.APPLE, 1, 90, 20).m_41783_();
        CompoundTag nested = new CompoundTag();
        nested.m_128365_("Inner", second.m_6426_());
        CompoundTag nestedOther = new CompoundTag();
        nestedOther.m_128365_("Inner", first.m_6426_());
        assertTrue(RotManager.tagsEqual(first, second, true));
        assertEquals(RotManager.tagHash(first, true), RotManager.tagHash(second, true));
        // While ROT_STACKABLE is on, plain CompoundTag equals and hashCode agree with
        // tagsEqual(..., true), and nested tags do too.
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        assertEquals(nested, nestedOther);
        assertFalse(RotManager.tagsEqual(first, second, false));
        // With stacking switched off, both the rot-blind comparison and CompoundTag equality see
        // the differing rot.
        CommonConfig.ROT_STACKABLE.set(false);
        assertFalse(RotManager.tagsEqual(first, second, true));
        assertNotEquals(first, second);
        assertEquals(first, first.m_6426_());
        assertEquals(first.hashCode(), first.m_6426_().hashCode());
    }

    @Test
    void rateAndInventoryTickBringRotUpToTime() {
        Inventory inventory = host.player.m_150109_();
        ItemStack apple = SonaTestHost.food(Items.APPLE, 1, 10, SonaTestHost.NOW - 1000);
        // Without a level the rate is NaN, not zero.
        assertTrue(Double.isNaN(RotManager.observedRate(apple, inventory, inventory, null)));
        assertEquals(RotManager.ROT_PER_TICK, RotManager.observedRate(apple, inventory, inventory, host.level));
        boolean[] ticked = {false};
        RotManager.runInventoryTick(inventory, apple, 0, () -> ticked[0] = true);
        assertTrue(ticked[0]);
        // Rot grows by elapsed ticks times the rate: saved at NOW - 1000 with rot 10, it becomes
        // 10 + 1000 * ROT_PER_TICK.
        assertEquals(10 + 1000 * RotManager.ROT_PER_TICK, RotManager.getRot(apple), 1e-9);
        assertEquals(SonaTestHost.NOW, RotManager.getRotSaveTime(apple));
        ItemStack old = SonaTestHost.food(Items.APPLE, 1, 99.9, 1);
        RotManager.runInventoryTick(inventory, old, 0, () -> { });
        // The result is 99.9 plus NOW - 1 ticks of rot, and it lands exactly on 100, so rot is
        // capped there.
        assertEquals(100, RotManager.getRot(old));
        // Never saved: stamped with the current time, no rot added.
        ItemStack fresh = new ItemStack(Items.APPLE, 1);
        RotManager.runInventoryTick(inventory, fresh, 0, () -> { });
        assertEquals(0, RotManager.getRot(fresh));
        assertEquals(SonaTestHost.NOW, RotManager.getRotSaveTime(fresh));
        fresh.m_41784_().m_128379_(RotManager.WARPED_KEY, true);
        // Setting WARPED_KEY stops rot, and the observed rate drops to 0.
        assertEquals(0, RotManager.observedRate(fresh, inventory, inventory, host.level));
    }
}
