package com.zalretix.sona;

import com.zalretix.sona.configuration.CommonConfig;
import com.zalretix.sona.manager.RotManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.StandInLoader;

import standin.host.MixinAgent;

/**
 * The mod loaded once through the stand-in loader (client side, so every mixin list applies), and a fresh
 * stand-in server with one player per test, its config at the defaults and its clock at {@link #NOW}.
 */
public final class SonaTestHost {
    public static final long NOW = 5000L;

    public final MinecraftServer server;
    public final Level level;
    public final ServerPlayer player;

    public SonaTestHost() {
        try {
            StandInLoader.load(Dist.CLIENT);
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
        MixinAgent.check();
        CommonConfig.SPEC.load();
        server = new MinecraftServer();
        level = server.m_129783_();
        level.setGameTime(NOW);
        player = new ServerPlayer(server, server.m_129783_(), "A");
        server.m_6846_().addPlayer(player);
    }

    /** Food with the given rot, saved at the given game time. */
    public static ItemStack food(Item item, int count, double rot, long savedAt) {
        ItemStack stack = new ItemStack(item, count);
        RotManager.putRot(stack, rot);
        RotManager.putRotSaveTime(stack, savedAt);
        return stack;
    }

    public ChestBlockEntity chest(BlockPos pos) {
        ChestBlockEntity chest = new ChestBlockEntity(pos);
        level.setBlockEntity(chest);
        return chest;
    }
}
