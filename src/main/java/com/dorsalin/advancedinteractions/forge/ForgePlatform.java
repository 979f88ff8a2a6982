/*
 * Forge implementation of the loader-neutral Platform interface. Server, config and mod-list
 * lookups go through Forge's lifecycle hooks, FMLPaths and ModList. Block inventories are read
 * through the item-handler capability. Hologram events are wrapped and posted on the Forge event
 * bus, and packets travel on ForgeNetwork's channel, so the send methods need
 * ForgeNetwork.register to have run first.
 */
package com.dorsalin.advancedinteractions.forge;

import com.dorsalin.advancedinteractions.api.event.HologramActionEvent;
import com.dorsalin.advancedinteractions.api.event.HologramClickEvent;
import com.dorsalin.advancedinteractions.platform.Platform;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Forge-backed {@link Platform}. */
public final class ForgePlatform implements Platform {

    @Override public String loaderName() { return "forge"; }

    @Override public MinecraftServer server() { return ServerLifecycleHooks.getCurrentServer(); }

    @Override public Path configDir() { return FMLPaths.CONFIGDIR.get(); }

    @Override public boolean isModLoaded(String modId) { return ModList.get().isLoaded(modId); }

    /**
     * Counts every mod container that ModList reports.
     */
    @Override public int modCount() { return ModList.get().getMods().size(); }

    @Override
    public String modVersion(String modId) {
        // Returns an empty string rather than null when no mod with that id is loaded; modName
        // below works the same way.
        return ModList.get().getModContainerById(modId)
                .map(c -> c.getModInfo().getVersion().toString()).orElse("");
    }

    @Override
    public String modName(String modId) {
        return ModList.get().getModContainerById(modId)
                .map(c -> c.getModInfo().getDisplayName()).orElse("");
    }

    @Override public boolean isClient() { return FMLEnvironment.dist.isClient(); }

    @Override
    public ItemSlots itemSlots(BlockEntity be) {
        // Returns null when the block entity exposes no item-handler capability, so callers must
        // check for null. The view keeps no slots of its own, and each call reads through to the
        // handler.
        IItemHandler h = be.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve().orElse(null);
        if (h == null) return null;
        return new ItemSlots() {
            @Override public int size() { return h.getSlots(); }
            @Override public ItemStack get(int slot) { return h.getStackInSlot(slot); }
        };
    }

    @Override
    public boolean persistentDataHas(BlockEntity be, String key) {
        // Reads from the block entity's Forge persistent data tag.
        return be.getPersistentData().m_128441_(key);
    }

    @Override
    public void postClickEvent(HologramClickEvent event) {
        // The wrapper mirrors any listener's cancellation onto the shared event.
        MinecraftForge.EVENT_BUS.post(new ForgeHologramEvents.Click(event));
    }

    /**
     * The action event is wrapped and posted the same way as the click event.
     */
    @Override
    public void postActionEvent(HologramActionEvent event) {
        MinecraftForge.EVENT_BUS.post(new ForgeHologramEvents.Action(event));
    }

    @Override
    public void sendToPlayer(ServerPlayer player, Object packet) {
        // Targets only the given player's connection.
        ForgeNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    @Override
    public void sendToDimension(ServerLevel level, Object packet) {
        // Sends to every player in the dimension the distributor resolves from the level's key
        // supplier.
        ForgeNetwork.CHANNEL.send(PacketDistributor.DIMENSION.with(level::m_46472_), packet);
    }

    @Override
    public void sendToServer(Object packet) {
        // The client-to-server direction uses the same channel.
        ForgeNetwork.CHANNEL.sendToServer(packet);
    }
}
