// Stand-in host (not Forge code): FML's part of the example that starts the mod from its Forge entry point.
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import com.dorsalin.advancedinteractions.forge.AdvancedInteractionsForge;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * FML's part: loads the mod as FML does (its mods.toml entry, the {@code @Mod} class constructed with its mod bus,
 * then registration, common setup and IMC on that bus), and posts the game-bus events of a Forge server around
 * {@link Host}. {@code main(run-dir)} starts a server in the run directory, logs in {@code Dev} (op 4), reads host
 * lines from standard input until its end, then stops the server.
 */
public final class ForgeHost implements Host.Loader {
    private static ModContainer mod;

    private ForgeHost() {
    }

    /** Starts the example: {@code args[0]} is the run directory (default {@code run}); {@code --server}: no client. */
    public static void main(String[] args) throws IOException {
        boolean server = List.of(args).contains("--server"); // a dedicated server; else singleplayer, with the client
        Path runDir = Path.of(args.length > 0 && !args[0].startsWith("--") ? args[0] : "run");
        if (server) { // no client: each packet sent to a player is printed by its name
            SimpleChannel.toClient = (player, d) -> Host.out.accept(
                    "[net] S2C " + Host.packetName(d.message()) + " -> " + player.m_36316_().getName());
        }
        Host host = server ? start(runDir) : ClientHost.start(runDir);
        host.login("Dev", 4);
        host.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        host.stop();
    }

    /** Loads the mod (once per process, as FML does once per game) and starts a server in runDir. */
    public static Host start(Path runDir) {
        FMLPaths.loadAbsolutePaths(runDir);
        loadMod();
        Host host = new Host(runDir, new ForgeHost());
        host.parts.add(new OtherMods());
        if (ModList.get().isLoaded("addon")) host.parts.add(new AddonExample());
        host.start();
        return host;
    }

    /** The mod's container: made, constructed and set up on the first call. */
    public static synchronized ModContainer loadMod() {
        if (mod != null) return mod;
        Config entry = modsToml().<List<Config>>get("mods").get(0);
        mod = new ModContainer(new ModInfo(entry.get("modId"), entry.get("displayName"), entry.get("version")));
        ModList.get().addMod(mod);
        OtherMods.load(); // the other mods the example.mods setting names, and their IMC messages
        mod.constructMod(AdvancedInteractionsForge.class);
        mod.getEventBus().post(new RegisterEvent(ForgeRegistries.COMMAND_ARGUMENT_TYPES));
        mod.getEventBus().post(new FMLCommonSetupEvent());
        mod.getEventBus().post(new InterModProcessEvent());
        return mod;
    }

    private static Config modsToml() {
        try (InputStream in = ForgeHost.class.getResourceAsStream("/META-INF/mods.toml")) {
            if (in == null) throw new IllegalStateException("META-INF/mods.toml is not on the class path");
            return new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * As a Forge server starts: commands are built (RegisterCommandsEvent), the SERVER config is loaded from
     * {@code <world>/serverconfig} (written with defaults when absent), the levels load, then ServerStartedEvent.
     */
    @Override
    public void serverStarting(MinecraftServer server) {
        server.setServerModName("forge");
        ServerLifecycleHooks.setCurrentServer(server);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        ModConfig config = mod.getConfig(ModConfig.Type.SERVER).orElseThrow();
        config.load(server.m_129843_(LevelResource.f_78182_).resolve("serverconfig"));
        mod.getEventBus().post(new ModConfigEvent.Loading(config));
        for (ServerLevel level : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    @Override
    public void tickEnd(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
    }

    @Override
    public void loggedIn(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void loggedOut(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
    }

    @Override
    public boolean useBlock(ServerPlayer player, BlockPos pos) {
        return MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, player.m_9236_(), pos));
    }

    @Override
    public boolean attackBlock(ServerPlayer player, BlockPos pos) {
        return MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, player.m_9236_(), pos));
    }

    @Override
    public void serverStopping(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
    }
}
