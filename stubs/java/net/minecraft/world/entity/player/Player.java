// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a named living entity with an inventory
// and an open menu; its tick posts Forge's player tick events around the inventory tick.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ForgeEventFactory;

public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;

    public Player(Level level, String name) {
        super(level);
        this.name = name;
        this.f_36095_ = new InventoryMenu(inventory);
        this.f_36096_ = f_36095_;
    }

    public String getScoreboardName() {
        return name;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    @Override
    public void tick() {
        ForgeEventFactory.onPlayerPreTick(this);
        super.tick();
        inventory.tick();
        ForgeEventFactory.onPlayerPostTick(this);
    }
}
