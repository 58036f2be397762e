// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity: a block's data at a position,
// with Forge's capability lookup.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class BlockEntity {
    private final BlockPos pos;
    private Level level;
    private boolean removed;
    private int changes;

    public BlockEntity(BlockPos pos) {
        this.pos = pos;
    }

    public Level m_58904_() {
        return level;
    }

    public void m_142339_(Level level) {
        this.level = level;
    }

    public BlockPos m_58899_() {
        return pos;
    }

    public boolean m_58901_() {
        return removed;
    }

    public void m_7651_() {
        removed = true;
    }

    /**
     * Only counts calls here; the game's setChanged also marks the chunk as needing a save when a
     * level is set.
     */
    public void m_6596_() {
        changes++;
    }

    public int changeCount() {
        return changes;
    }

    public <T> LazyOptional<T> getCapability(Capability<T> capability) {
        return getCapability(capability, null);
    }

    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        return LazyOptional.empty();
    }
}
