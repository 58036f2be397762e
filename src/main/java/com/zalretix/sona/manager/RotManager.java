package com.zalretix.sona.manager;

import com.zalretix.sona.configuration.CommonConfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The rot model: food carries its rot (0..100) and the game time it was saved at in its tag.
 */
public final class RotManager {

    public static final String ROT_KEY = "SonaRot";
    public static final String ROT_SAVE_TIME_KEY = "SonaRotSaveTime";
    /**
     * Set by the packaging machine on vacuum-packed food, which does not rot.
     */
    public static final String WARPED_KEY = "SonaWarped";
    /**
     * Rot gained per game tick: a full 100 in 100000 ticks.
     */
    public static final double ROT_PER_TICK = 0.001D;

    private RotManager() {
    }

    public static boolean isRotTracked(ItemStack stack) {
        return stack != null && !stack.m_41619_() && isRotTracked(stack.m_41720_());
    }

    public static boolean isRotTracked(Item item) {
        return item != null && item.m_41472_();
    }

    public static double getRot(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0.0D : tag.m_128459_(ROT_KEY);
    }

    public static long getRotSaveTime(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0L : tag.m_128454_(ROT_SAVE_TIME_KEY);
    }

    public static void putRot(ItemStack stack, double rot) {
        stack.m_41784_().m_128347_(ROT_KEY, rot);
        RotTransactions.recordExplicitRot(stack);
    }

    public static void putRotSaveTime(ItemStack stack, long time) {
        stack.m_41784_().m_128356_(ROT_SAVE_TIME_KEY, time);
        RotTransactions.recordExplicitRot(stack);
    }

    public static boolean isWarped(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(WARPED_KEY);
    }

    /**
     * The rot-stacking switch; false while the config is not loaded.
     */
    public static boolean isRotStackable() {
        try {
            return CommonConfig.ROT_STACKABLE.get();
        } catch (IllegalStateException unavailable) {
            return false;
        }
    }

    /**
     * Both tracked, the same item, and the same tag once the rot keys are left out.
     */
    public static boolean sameGroup(ItemStack first, ItemStack second) {
        return isRotTracked(first) && isRotTracked(second) && first.m_41720_() == second.m_41720_()
                && compare(first.m_41783_(), second.m_41783_(), true);
    }

    /**
     * Same item, count and whole tag, rot included; null equals only null.
     */
    public static boolean sameFullStack(ItemStack first, ItemStack second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.m_41720_() == second.m_41720_() && first.m_41613_() == second.m_41613_()
                && compare(first.m_41783_(), second.m_41783_(), false);
    }

    /**
     * Key-by-key equality; the rot keys are left out when compatible and rot stacking is on.
     */
    public static boolean tagsEqual(CompoundTag first, CompoundTag second, boolean compatible) {
        return compare(first, second, compatible && isRotStackable());
    }

    /**
     * A hash that agrees with tagsEqual for the same compatible flag.
     */
    public static int tagHash(CompoundTag tag, boolean compatible) {
        boolean ignoreRot = compatible && isRotStackable();
        int hash = 0;
        for (String key : keys(tag, ignoreRot)) {
            Tag value = tag.m_128423_(key);
            hash += key.hashCode() ^ (value instanceof CompoundTag compound ? tagHash(compound, compatible) : value.hashCode());
        }
        return hash;
    }

    private static boolean compare(CompoundTag first, CompoundTag second, boolean ignoreRot) {
        Set<String> keys = keys(first, ignoreRot);
        if (!keys.equals(keys(second, ignoreRot))) {
            return false;
        }
        for (String key : keys) {
            Tag a = first.m_128423_(key);
            Tag b = second.m_128423_(key);
            boolean equal = a instanceof CompoundTag compoundA && b instanceof CompoundTag compoundB
                    ? compare(compoundA, compoundB, ignoreRot)
                    : !(a instanceof CompoundTag) && !(b instanceof CompoundTag) && a.equals(b);
            if (!equal) {
                return false;
            }
        }
        return true;
    }

    private static Set<String> keys(CompoundTag tag, boolean ignoreRot) {
        Set<String> keys = new HashSet<>();
        if (tag != null) {
            keys.addAll(tag.m_128431_());
        }
        if (ignoreRot) {
            keys.remove(ROT_KEY);
            keys.remove(ROT_SAVE_TIME_KEY);
        }
        return keys;
    }

    /**
     * Rot per game tick for the stack where it is: NaN without a level, 0 for vacuum-packed food.
     */
    public static double observedRate(ItemStack stack, Object owner, Inventory inventory, Level level) {
        if (level == null) {
            return Double.NaN;
        }
        return isWarped(stack) ? 0.0D : ROT_PER_TICK;
    }

    /**
     * Brings a tracked stack's rot up to the level's time, capped at 100, then runs the item's own tick.
     */
    public static void runInventoryTick(Inventory inventory, ItemStack stack, int slot, Runnable tick) {
        Level level = inventory.f_35978_.m_9236_();
        if (isRotTracked(stack) && level != null) {
            long now = level.m_46467_();
            long saved = getRotSaveTime(stack);
            if (saved != now) {
                double rate = observedRate(stack, inventory, inventory, level);
                if (saved > 0 && Double.isFinite(rate)) {
                    putRot(stack, Math.min(100.0D, getRot(stack) + Math.max(0L, now - saved) * rate));
                }
                putRotSaveTime(stack, now);
            }
        }
        tick.run();
    }
}
