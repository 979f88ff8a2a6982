// Stand-in for Forge 1.20.1 net.minecraftforge.network.PacketDistributor: plain replacement of the members this mod calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Ways to choose the players a server-to-client packet goes to. */
public class PacketDistributor<T> {
    /** PLAYER: one player */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);

    /** DIMENSION: every player in the level with that dimension key */
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION =
            new PacketDistributor<>((ResourceKey<Level> key) -> {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                ServerLevel level = server == null ? null : server.m_129880_(key);
                List<ServerPlayer> out = new ArrayList<>();
                if (level != null) out.addAll(level.m_6907_());
                return out;
            });

    private final Function<T, List<ServerPlayer>> players;

    private PacketDistributor(Function<T, List<ServerPlayer>> players) {
        this.players = players;
    }

    /** with(input): a target for that input; the players are looked up when the packet is sent */
    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> players.apply(input.get()));
    }

    /** The players a packet goes to. */
    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        private PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /** players(): who gets the packet, as of now */
        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
