// Stand-in for Minecraft's net.minecraft.world.item.Item: an item type; food when it has food properties.
package net.minecraft.world.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Item {
    private final int maxStackSize;
    private final boolean edible;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.edible = properties.edible;
    }

    public boolean m_41472_() {
        return edible;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    public static class Properties {
        private int maxStackSize = 64;
        private boolean edible;

        /**
         * Marks the item edible with no food values; Minecraft's food() takes the nutrition and
         * saturation to use.
         */
        public Properties food() {
            this.edible = true;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
