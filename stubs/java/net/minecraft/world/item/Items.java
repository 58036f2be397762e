// Stand-in for Minecraft's net.minecraft.world.item.Items: a few vanilla items.
package net.minecraft.world.item;

public final class Items {
    public static final Item APPLE = new Item(new Item.Properties().food());
    public static final Item BREAD = new Item(new Item.Properties().food());
    public static final Item STONE = new Item(new Item.Properties());

    private Items() {
    }
}
