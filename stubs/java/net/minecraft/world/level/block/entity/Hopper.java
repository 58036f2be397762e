// Stand-in for Minecraft's net.minecraft.world.level.block.entity.Hopper: a container that moves items, at a
// position in the level.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.Container;

public interface Hopper extends Container {
    double getLevelX();

    double getLevelY();

    double getLevelZ();
}
