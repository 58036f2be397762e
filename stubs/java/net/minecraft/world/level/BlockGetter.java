// Stand-in for Minecraft's net.minecraft.world.level.BlockGetter: looks up block entities by position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockGetter {
    default BlockEntity m_7702_(BlockPos pos) {
        return null;
    }
}
