/*
 * Answers the shared Platform queries on Fabric. Loader facts come from FabricLoader, and the
 * server reference is the static field that AdvancedInteractionsFabric updates on lifecycle
 * events. Packets go to players through FabricNetwork and to the server through
 * FabricClientNetwork. itemSlots copies a block entity's item storage, found through Fabric's
 * transfer API, into a fixed list at call time.
 */
package com.dorsalin.advancedinteractions.fabric;

import com.dorsalin.advancedinteractions.fabric.client.FabricClientNetwork;
import com.dorsalin.advancedinteractions.platform.Platform;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.transfer.v1.item.ItemStorage;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.storage.StorageView;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric implementation of {@link Platform}, backed by Fabric Loader's public API; version detection
 * is {@link FabricLoader#getModContainer}.
 */
public final class FabricPlatform implements Platform {

    /** The running server, set by the server-lifecycle events in {@link AdvancedInteractionsFabric}. */
    static volatile MinecraftServer server;

    @Override public String loaderName() { return "fabric"; }

    /**
     * Returns null before SERVER_STARTING and after SERVER_STOPPED; volatile makes the
     * lifecycle-thread write visible to other threads.
     */
    @Override public MinecraftServer server() { return server; }

    @Override public Path configDir() { return FabricLoader.getInstance().getConfigDir(); }

    @Override public boolean isModLoaded(String modId) { return FabricLoader.getInstance().isModLoaded(modId); }

    @Override public int modCount() { return FabricLoader.getInstance().getAllMods().size(); }

    @Override
    public String modVersion(String modId) {
        // An unknown mod id yields an empty string rather than null, and modName below does the
        // same.
        return FabricLoader.getInstance().getModContainer(modId)
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("");
    }

    @Override
    public String modName(String modId) {
        return FabricLoader.getInstance().getModContainer(modId)
                .map(c -> c.getMetadata().getName()).orElse("");
    }

    @Override public boolean isClient() { return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT; }

    @Override
    public ItemSlots itemSlots(BlockEntity be) {
        // Without a level the storage lookup cannot run, so null is returned, the same as when no
        // storage is found; callers must handle null.
        if (be.m_58904_() == null) return null;
        // Look up the block entity's item storage through Fabric's transfer API from its
        // position and state.
        Storage<ItemVariant> storage = ItemStorage.SIDED.find(
                be.m_58904_(), be.m_58899_(), be.m_58900_(), be, null);
        if (storage == null) return null;
        List<ItemStack> stacks = new ArrayList<>();
        // Adds one entry per storage view, in iteration order. Blank or zero-amount views add
        // ItemStack.f_41583_ so that list indices still line up with the views.
        for (StorageView<ItemVariant> view : storage) {
            if (view.isResourceBlank() || view.getAmount() <= 0) stacks.add(ItemStack.f_41583_);
            else stacks.add(view.getResource().toStack((int) Math.min(Integer.MAX_VALUE, view.getAmount())));
        }
        // The slots read from a list filled during this call, so later storage changes are not
        // reflected. get throws for an index outside 0 to size()-1.
        return new ItemSlots() {
            @Override public int size() { return stacks.size(); }
            @Override public ItemStack get(int i) { return stacks.get(i); }
        };
    }

    @Override public void sendToPlayer(ServerPlayer player, Object packet) { FabricNetwork.sendToPlayer(player, packet); }

    @Override
    public void sendToDimension(ServerLevel level, Object packet) {
        // Sends the same packet object to each player in level.m_6907_(), one call at a time; an
        // empty collection sends nothing.
        for (ServerPlayer p : level.m_6907_()) FabricNetwork.sendToPlayer(p, packet);
    }

    /**
     * Traffic to the server goes through FabricClientNetwork, while the two player-bound methods
     * above use FabricNetwork.
     */
    @Override public void sendToServer(Object packet) { FabricClientNetwork.sendToServer(packet); }
}
