// The start command's example on the stand-in host: loads the mod through the stand-in loader on a stand-in
// integrated server with one player, prints the registered effects and the config values, then moves food from a
// chest onto the same food in the player's inventory through the container-click packet.
package standin.host;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.StandInLoader;
import net.minecraftforge.registries.ForgeRegistries;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        String modId = StandInLoader.load(Dist.CLIENT);
        System.out.println("loaded mod: " + modId);
        ForgeRegistries.MOB_EFFECTS.getKeys().forEach(id -> System.out.println("registered effect: " + id));
        for (ModLoadingContext.Registered config : ModLoadingContext.get().getConfigs()) {
            for (ForgeConfigSpec.ConfigValue<?> value : config.spec().getValues()) {
                System.out.println("config " + config.type() + " " + value.getPath() + " = " + value.get());
            }
        }

        MinecraftServer server = new MinecraftServer();
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), "Steve");
        server.m_6846_().addPlayer(player);
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(server, player);
        long now = 24000L;
        server.m_129783_().setGameTime(now);

        ChestBlockEntity chest = new ChestBlockEntity(new BlockPos(0, 64, 0));
        server.m_129783_().setBlockEntity(chest);
        chest.m_6836_(0, food(4, 20, now));
        player.m_150109_().setItem(0, food(6, 50, now));
        player.f_36096_ = new ChestMenu(1, player.m_150109_(), chest);
        System.out.println("chest slot 0: " + describe(chest.m_8020_(0)));
        System.out.println("inventory slot 0: " + describe(player.m_150109_().getItem(0)));

        // Pick the chest's stack up (menu slot 0), then put it down on inventory slot 0 (menu slot 27).
        connection.handleContainerClick(new ServerboundContainerClickPacket(1, 0, 0, ClickType.PICKUP));
        connection.handleContainerClick(new ServerboundContainerClickPacket(1, 27, 0, ClickType.PICKUP));
        System.out.println("merged: " + describe(player.m_150109_().getItem(0)));
        MixinAgent.check();
        server.stop();
    }

    private static ItemStack food(int count, double rot, long savedAt) {
        ItemStack stack = new ItemStack(Items.APPLE, count);
        CompoundTag tag = stack.m_41784_();
        tag.m_128347_("SonaRot", rot);
        tag.m_128356_("SonaRotSaveTime", savedAt);
        return stack;
    }

    private static String describe(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return stack.m_41613_() + " at rot " + (tag == null ? 0.0 : tag.m_128459_("SonaRot"));
    }
}
