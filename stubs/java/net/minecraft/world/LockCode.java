// Stand-in for Minecraft's net.minecraft.world.LockCode: a container's lock key; empty means unlocked.
package net.minecraft.world;

public record LockCode(String key) {
    public static final LockCode f_19102_ = new LockCode("");
}
