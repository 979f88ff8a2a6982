// Stand-in host (not Fabric code): Fabric Loader's part of the example that starts the mod from its Fabric entry points.
package example;

import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import io.netty.buffer.Unpooled;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Fabric Loader's part: loads the mods on the class path (their {@code fabric.mod.json}, mixin configs applied),
 * runs the "main" entrypoints and, on a client, the "client" ones, then fires Fabric API's events around
 * {@link Host} and, as singleplayer, {@link ClientHost}: the same world, players and input lines as the Forge
 * start. {@code main(run-dir [--server])} starts a server in the run directory, logs in {@code Dev} (op 4), reads
 * host lines from standard input until its end, then stops the server.
 */
public final class FabricHost implements Host.Loader, ClientHost.Loader {
    private static EnvType initialized;
    private final boolean dedicated;

    private FabricHost(boolean dedicated) {
        this.dedicated = dedicated;
    }

    /** Starts the example: {@code args[0]} is the run directory (default {@code run-fabric}); {@code --server}: no client. */
    public static void main(String[] args) throws IOException {
        boolean server = List.of(args).contains("--server");
        Path runDir = Path.of(args.length > 0 && !args[0].startsWith("--") ? args[0] : "run-fabric");
        Host host = start(runDir, !server);
        host.login("Dev", 4);
        host.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        stop(host);
    }

    /**
     * Loads the mods for the side (the entrypoints run once per process, as once per game) and starts a server in
     * runDir; with a client, as singleplayer, the client joins it.
     */
    public static Host start(Path runDir, boolean client) {
        EnvType env = client ? EnvType.CLIENT : EnvType.SERVER;
        FabricLoader loader = FabricLoader.getInstance();
        synchronized (FabricHost.class) {
            if (initialized != null && initialized != env) throw new IllegalStateException("Loaded as " + initialized);
            loader.load(runDir, env);
            if (initialized == null) {
                loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
                if (client) loader.getEntrypoints("client", ClientModInitializer.class)
                        .forEach(ClientModInitializer::onInitializeClient);
                initialized = env;
            }
        }
        FabricHost fabric = new FabricHost(!client);
        Host host = new Host(runDir, fabric);
        if (client) host.parts.add(fabric.joinClient(host));
        host.start();
        return host;
    }

    /** Stops the server (Host.stop) and fires SERVER_STOPPED. */
    public static void stop(Host host) {
        host.stop();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(host.server);
    }

    /** The client, with the packets of Fabric's networking carried both ways as bytes. */
    private ClientHost joinClient(Host host) {
        ClientHost client = new ClientHost(host, this);
        ServerPlayNetworking.toClient = (target, channel, buf) -> client.toClient(target, decoded(channel, buf),
                () -> ClientPlayNetworking.receive(channel, buf));
        ClientPlayNetworking.toServer = (channel, buf) -> client.toServer(decoded(channel, buf),
                sender -> ServerPlayNetworking.receive(sender, channel, buf));
        return client;
    }

    /** The message in a packet, decoded from a copy of its bytes, for the client's packet lines. */
    private static Object decoded(ResourceLocation channel, FriendlyByteBuf buf) {
        for (NetworkHandler.PacketType<?> t : NetworkHandler.PACKETS) {
            if (t.name().equals(channel.m_135815_())) {
                return t.decoder().apply(new FriendlyByteBuf(Unpooled.copiedBuffer(buf.unwrap())));
            }
        }
        return channel;
    }

    // ---- the server's events ----

    /**
     * As a Fabric server starts: its commands are registered (when the server's command tree is made), then
     * SERVER_STARTING, each world's LOAD, and SERVER_STARTED.
     */
    @Override
    public void serverStarting(MinecraftServer server) {
        server.setServerModName("fabric");
        CommandRegistrationCallback.EVENT.invoker().register(server.m_129892_().m_82094_(), new CommandBuildContext() {
        }, dedicated ? Commands.CommandSelection.DEDICATED : Commands.CommandSelection.INTEGRATED);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        for (ServerLevel level : server.m_129785_()) ServerWorldEvents.LOAD.invoker().onWorldLoad(server, level);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    @Override
    public void tickEnd(MinecraftServer server) {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override
    public void loggedIn(ServerPlayer player) {
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.f_8906_, new PacketSender() {
        }, player.f_8924_);
    }

    @Override
    public void loggedOut(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.f_8906_, player.f_8924_);
    }

    /** UseBlockCallback with the main hand, hit at the block's centre; any answer but PASS stops the block's use. */
    @Override
    public boolean useBlock(ServerPlayer player, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(
                new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5), Direction.UP, pos);
        return UseBlockCallback.EVENT.invoker().interact(player, player.m_9236_(), InteractionHand.MAIN_HAND, hit)
                != InteractionResult.PASS;
    }

    /** AttackBlockCallback with the main hand on the block's top; any answer but PASS stops the hit. */
    @Override
    public boolean attackBlock(ServerPlayer player, BlockPos pos) {
        return AttackBlockCallback.EVENT.invoker().interact(player, player.m_9236_(), InteractionHand.MAIN_HAND, pos,
                Direction.UP) != InteractionResult.PASS;
    }

    @Override
    public void serverStopping(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    // ---- the client's events ----

    @Override
    public void loggingIn() {
        Minecraft mc = Minecraft.m_91087_();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(mc.m_91403_(), new PacketSender() {
        }, mc);
    }

    @Override
    public void loggingOut() {
        Minecraft mc = Minecraft.m_91087_();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.m_91403_(), mc);
    }

    @Override
    public void tickEnd() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.m_91087_());
    }

    @Override
    public void renderLevel(PoseStack pose) {
        WorldRenderEvents.LAST.invoker().onLast(() -> pose);
    }

    @Override
    public void renderHud(GuiGraphics g) {
        HudRenderCallback.EVENT.invoker().onHudRender(g, Minecraft.m_91087_().m_91296_());
    }
}
