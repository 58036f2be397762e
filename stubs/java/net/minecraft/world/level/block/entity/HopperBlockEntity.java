// Stand-in for Minecraft's net.minecraft.world.level.block.entity.HopperBlockEntity: a 5-slot hopper pointing
// down; each tick it pushes one item into the block below and pulls one from the block above, through Forge's
// VanillaInventoryCodeHooks.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.VanillaInventoryCodeHooks;

public class HopperBlockEntity extends BaseContainerBlockEntity implements Hopper {
    public HopperBlockEntity(BlockPos pos) {
        super(pos, 5);
    }

    public Direction getFacing() {
        return Direction.DOWN;
    }

    @Override
    public double getLevelX() {
        return m_58899_().x() + 0.5D;
    }

    @Override
    public double getLevelY() {
        return m_58899_().y() + 0.5D;
    }

    @Override
    public double getLevelZ() {
        return m_58899_().z() + 0.5D;
    }

    public static void pushItemsTick(Level level, BlockPos pos, HopperBlockEntity hopper) {
        VanillaInventoryCodeHooks.insertHook(hopper);
        VanillaInventoryCodeHooks.extractHook(level, hopper);
    }
}
