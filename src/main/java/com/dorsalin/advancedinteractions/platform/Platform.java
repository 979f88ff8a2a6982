package com.dorsalin.advancedinteractions.platform;

import com.dorsalin.advancedinteractions.api.event.HologramActionEvent;
import com.dorsalin.advancedinteractions.api.event.HologramClickEvent;

import java.nio.file.Path;
import java.util.ServiceLoader;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The one seam between the loader-neutral core and the loader-specific jars.
 * Exactly one implementation is discovered via the standard {@link ServiceLoader}
 * mechanism.
 */
public interface Platform {

    /** The process-wide singleton. */
    static Platform get() {
        return Holder.INSTANCE;
    }

    /** Name of the running mod loader. */
    String loaderName();

    /** The live server. */
    MinecraftServer server();

    /** The loader's config directory. */
    Path configDir();

    /** Whether a mod with this id is present. */
    boolean isModLoaded(String modId);

    /** Number of loaded mods. */
    int modCount();

    /** Version string of a loaded mod. */
    String modVersion(String modId);

    /** Display name of a loaded mod. */
    String modName(String modId);

    /** Whether this is the client. */
    boolean isClient();

    /** Read access to a container block's items. */
    ItemSlots itemSlots(BlockEntity be);

    /** Whether the block entity's persistent data has this key. */
    default boolean persistentDataHas(BlockEntity be, String key) { return false; }

    /** Fire the public API click event on the loader's event bus. */
    default void postClickEvent(com.dorsalin.advancedinteractions.api.event.HologramClickEvent event) {}

    /** Fire the public API action event on the loader's event bus. */
    default void postActionEvent(com.dorsalin.advancedinteractions.api.event.HologramActionEvent event) {}

    /** Send a typed message to one client. */
    void sendToPlayer(ServerPlayer player, Object message);

    /** Send a typed message to the clients in the given level's dimension. */
    void sendToDimension(ServerLevel level, Object message);

    /** Send a typed message to the server (only valid from a client). */
    void sendToServer(Object message);

    /** Read-only view over a container block's inventory. */
    interface ItemSlots {
        int size();

        ItemStack get(int slot);
    }

    /**
     * Service-loader holder. Referenced lazily from {@link #get()} so loading the
     * interface alone never touches {@link ServiceLoader}.
     */
    final class Holder {
        private Holder() {}

        static final Platform INSTANCE = ServiceLoader
                .load(Platform.class, Platform.class.getClassLoader())
                .findFirst()
                .orElseThrow(() -> new IllegalStateException(
                        "No AdvancedInteractions platform implementation found for this loader"));
    }
}
