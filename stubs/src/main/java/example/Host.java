// Stand-in host (not Minecraft code): the loader-neutral part of the example that starts the mod on the stand-in server.
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;

/**
 * The server side of a game that a mod loader runs mods in: a stand-in server with an overworld in a run directory,
 * players, the few vanilla commands the jobs set the world up with ({@code /setblock}, {@code /give},
 * {@code /scoreboard}, {@code /weather}, {@code /effect}, {@code /team}), and a loop over input lines. What a loader
 * does at the server's events is its {@link Loader} (ForgeHost); other host parts (the client, other mods) join as
 * {@link Part}s.
 */
public class Host {
    /** Where the host's own lines go (stdout). */
    public static volatile Consumer<String> out = System.out::println;

    /** A packet's name in the mod's catalogue ({@code NetworkHandler.PACKETS}), else its class's name. */
    public static String packetName(Object msg) {
        for (NetworkHandler.PacketType<?> t : NetworkHandler.PACKETS) if (t.type() == msg.getClass()) return t.name();
        return msg.getClass().getSimpleName();
    }

    /** What a mod loader does at the server's events. */
    public interface Loader {
        /** The server exists: the loader names it and posts command registration, config, level loads and "started". */
        void serverStarting(MinecraftServer server);

        /** The end of each server tick. */
        void tickEnd(MinecraftServer server);

        /** A player joined. */
        void loggedIn(ServerPlayer player);

        /** A player left. */
        void loggedOut(ServerPlayer player);

        /** A player right-clicks a block; true if a mod cancelled it. */
        boolean useBlock(ServerPlayer player, BlockPos pos);

        /** A player left-clicks a block; true if a mod cancelled it. */
        boolean attackBlock(ServerPlayer player, BlockPos pos);

        /** The server is stopping (before the players leave and the data is saved). */
        void serverStopping(MinecraftServer server);
    }

    /** Another host part: it may take lines the server part does not know, and hears ticks, logins and logouts. */
    public interface Part {
        /** A line the server part does not know; true if this part took it. */
        default boolean line(Host host, String line) {
            return false;
        }

        /** After each server tick. */
        default void tick(Host host) {
        }

        /** A player joined (after the loader's login event). */
        default void loggedIn(Host host, ServerPlayer player) {
        }

        /** A player is leaving (before the loader's logout event). */
        default void loggedOut(Host host, ServerPlayer player) {
        }
    }

    /** The other host parts, in the order they hear things. */
    public final List<Part> parts = new ArrayList<>();
    /** The run directory (the world is {@code <run>/world}). */
    public final Path runDir;
    /** The server. */
    public final MinecraftServer server;
    private final Loader loader;
    private ServerPlayer current;

    /** A server in runDir, run by the loader; {@link #start} starts it. */
    public Host(Path runDir, Loader loader) {
        this.runDir = runDir;
        this.loader = loader;
        this.server = new MinecraftServer(runDir);
    }

    /** Registers the vanilla commands, then the loader starts the server. */
    public void start() {
        registerVanillaCommands(server.m_129892_().m_82094_());
        loader.serverStarting(server);
    }

    /** The overworld. */
    public ServerLevel overworld() {
        return server.m_129783_();
    }

    /** The player whose chat commands and host lines a plain line is: the first to log in who is still online. */
    public ServerPlayer current() {
        return current;
    }

    /** The online player of that name, or null. */
    public ServerPlayer player(String name) {
        return server.m_6846_().m_11255_(name);
    }

    /** A player joins at the world spawn (0.5, 64, 0.5) with that op level (offline-mode UUID from the name). */
    public ServerPlayer login(String name, int opLevel) {
        if (player(name) != null) throw new IllegalArgumentException(name + " is already online");
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(server, overworld(), new GameProfile(id, name));
        server.m_6846_().setOpLevel(id, opLevel);
        p.m_6034_(0.5, 64, 0.5);
        server.m_6846_().addPlayer(p);
        if (current == null) current = p;
        out.accept("[host] " + name + " joined (op " + opLevel + ")");
        loader.loggedIn(p);
        for (Part part : parts) part.loggedIn(this, p);
        return p;
    }

    /** The player leaves. */
    public void logout(ServerPlayer p) {
        for (Part part : parts) part.loggedOut(this, p);
        loader.loggedOut(p);
        server.m_6846_().removePlayer(p);
        out.accept("[host] " + p.m_36316_().getName() + " left");
        if (current == p) {
            List<ServerPlayer> left = server.m_6846_().m_11314_();
            current = left.isEmpty() ? null : left.get(0);
        }
    }

    /** n server ticks, each ending with the loader's tick event and the parts' tick. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick(() -> loader.tickEnd(server));
            for (Part part : parts) part.tick(this);
        }
    }

    /** Runs a chat command ({@code /...}) as the player, through the server's dispatcher. */
    public int command(ServerPlayer p, String line) {
        return server.m_129892_().m_230957_(p.m_20203_(), line);
    }

    /** One input line of the current player (see {@link #line(ServerPlayer, String)}). */
    public void line(String line) {
        line(current, line);
    }

    /**
     * One input line as the player: {@code /command}, or a host line: {@code tick [n]}, {@code login NAME [op LEVEL]},
     * {@code logout NAME}, {@code as NAME <line>}, {@code tp [NAME] x y z [yaw pitch]}, {@code use x y z},
     * {@code attack x y z}, {@code suggest <partial command>}. Blank lines and {@code #} comments are skipped; other
     * lines go to the parts.
     */
    public void line(ServerPlayer p, String line) {
        String raw = line.stripLeading();
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] w = line.split("\\s+");
        try {
            if (line.startsWith("/")) {
                requirePlayer(p);
                command(p, line);
            } else if (w[0].equals("tick")) {
                tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            } else if (w[0].equals("login") && (w.length == 2 || w.length == 4 && w[2].equals("op"))) {
                login(w[1], w.length == 4 ? Integer.parseInt(w[3]) : 0);
            } else if (w[0].equals("logout") && w.length == 2) {
                logout(requirePlayer(player(w[1])));
            } else if (w[0].equals("as") && w.length > 2) {
                line(requirePlayer(player(w[1])), raw.substring(2).stripLeading().substring(w[1].length()));
            } else if (w[0].equals("tp") && w.length >= 4) {
                teleport(p, w);
            } else if ((w[0].equals("use") || w[0].equals("attack")) && w.length == 4) {
                click(requirePlayer(p), w[0].equals("use"),
                        new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])));
            } else if (w[0].equals("suggest") && w.length > 1) {
                suggest(requirePlayer(p), raw.substring(7).stripLeading());
            } else if (!otherPart(line)) {
                out.accept("[host] Unknown line: " + line);
            }
        } catch (IllegalArgumentException e) {
            out.accept("[host] " + e.getMessage() + ": " + line);
        }
    }

    private boolean otherPart(String line) {
        for (Part part : parts) {
            if (part.line(this, line)) return true;
        }
        return false;
    }

    private static ServerPlayer requirePlayer(ServerPlayer p) {
        if (p == null) throw new IllegalArgumentException("No such player online");
        return p;
    }

    private void teleport(ServerPlayer p, String[] w) {
        int at = 1;
        if (w.length == 5 || w.length == 7) p = requirePlayer(player(w[at++]));
        requirePlayer(p);
        double x = Double.parseDouble(w[at]);
        double y = Double.parseDouble(w[at + 1]);
        double z = Double.parseDouble(w[at + 2]);
        float yaw = w.length > at + 3 ? Float.parseFloat(w[at + 3]) : p.m_146908_();
        float pitch = w.length > at + 4 ? Float.parseFloat(w[at + 4]) : p.m_146909_();
        p.m_8999_(p.m_284548_(), x, y, z, yaw, pitch);
    }

    /** A right (use) or left (attack) click on a block; unless a mod cancels it, a right click opens/shuts a door. */
    private void click(ServerPlayer p, boolean use, BlockPos pos) {
        boolean cancelled = use ? loader.useBlock(p, pos) : loader.attackBlock(p, pos);
        if (cancelled) return;
        BlockState state = p.m_9236_().m_8055_(pos);
        if (use && state.m_60734_() instanceof DoorBlock door) {
            door.m_153165_(p, p.m_9236_(), state, pos, !state.m_61143_(BlockStateProperties.f_61446_));
        }
    }

    /** Prints the completions the dispatcher offers at the end of a chat command's text, as the chat box asks. */
    private void suggest(ServerPlayer p, String text) {
        CommandDispatcher<CommandSourceStack> d = server.m_129892_().m_82094_();
        ParseResults<CommandSourceStack> parse = d.parse(text.startsWith("/") ? text.substring(1) : text, p.m_20203_());
        List<Suggestion> list = d.getCompletionSuggestions(parse).join().getList();
        out.accept("[suggest] " + String.join(" ", list.stream().map(Suggestion::getText).toList()));
    }

    /** Reads lines until the end of the input, echoing each as {@code > line}. */
    public void run(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.isBlank() && !line.strip().startsWith("#")) out.accept("> " + line.strip());
            line(line);
        }
    }

    /** Stops the server: the loader's stopping event, every player leaves, everything is saved. */
    public void stop() {
        loader.serverStopping(server);
        for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_())) logout(p);
        server.saveAll();
        out.accept("[host] Server stopped, data saved in " + runDir.resolve("world"));
    }

    // ---- the vanilla commands the jobs set the world up with (op 2, as in the game) ----

    private static void registerVanillaCommands(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.m_82127_("setblock").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                        .then(Commands.m_82129_("block", StringArgumentType.greedyString())
                                .executes(Host::setBlock))));
        d.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_())
                                .executes(c -> give(c, 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 6400))
                                        .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count")))))));
        d.register(Commands.m_82127_("scoreboard").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("objectives").then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("objective", StringArgumentType.word())
                                .then(Commands.m_82129_("criteria", StringArgumentType.word())
                                        .executes(Host::addObjective)))))
                .then(Commands.m_82127_("players").then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("target", StringArgumentType.word())
                                .then(Commands.m_82129_("objective", StringArgumentType.word())
                                        .then(Commands.m_82129_("score", IntegerArgumentType.integer(Integer.MIN_VALUE,
                                                        Integer.MAX_VALUE))
                                                .executes(Host::setScore)))))));
        d.register(Commands.m_82127_("weather").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("clear").executes(c -> weather(c, false, false, "clear")))
                .then(Commands.m_82127_("rain").executes(c -> weather(c, true, false, "rain")))
                .then(Commands.m_82127_("thunder").executes(c -> weather(c, true, true, "rain & thunder"))));
        d.register(Commands.m_82127_("effect").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("give").then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("effect", ResourceLocationArgument.m_106984_())
                                .executes(c -> effect(c, 30, 0))
                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 1000000))
                                        .executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), 0))
                                        .then(Commands.m_82129_("amplifier", IntegerArgumentType.integer(0, 255))
                                                .executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"),
                                                        IntegerArgumentType.getInteger(c, "amplifier")))))))));
        d.register(Commands.m_82127_("team").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("add").then(Commands.m_82129_("team", StringArgumentType.word())
                        .executes(Host::addTeam)))
                .then(Commands.m_82127_("join").then(Commands.m_82129_("team", StringArgumentType.word())
                        .then(Commands.m_82129_("member", StringArgumentType.word()).executes(Host::joinTeam)))));
    }

    /** /setblock POS ID[{nbt}]: the block, then its block entity's data (Items, BurnTime/CookTime, front_text). */
    private static int setBlock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        BlockPos pos = BlockPosArgument.m_118242_(c, "pos");
        String spec = StringArgumentType.getString(c, "block").strip();
        int brace = spec.indexOf('{');
        String id = brace < 0 ? spec : spec.substring(0, brace).strip();
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl == null || !BuiltInRegistries.f_256975_.m_7804_(rl)) {
            c.getSource().m_81352_(Component.m_237113_("Unknown block type '" + id + "'"));
            return 0;
        }
        CompoundTag nbt = brace < 0 ? null : TagParser.m_129359_(spec.substring(brace));
        Block block = BuiltInRegistries.f_256975_.m_7745_(rl);
        ServerLevel level = c.getSource().m_81372_();
        if (!level.m_7731_(pos, block.m_49966_(), 3) && nbt == null) {
            c.getSource().m_81352_(Component.m_237113_("Could not set the block"));
            return 0;
        }
        if (nbt != null) loadBlockEntity(level.m_7702_(pos), nbt);
        c.getSource().m_288197_(() -> Component.m_237113_("Changed the block at " + pos.m_123341_() + ", "
                + pos.m_123342_() + ", " + pos.m_123343_()), true);
        return 1;
    }

    private static void loadBlockEntity(BlockEntity be, CompoundTag nbt) {
        if (be instanceof Container box && nbt.m_128441_("Items")) {
            ListTag items = nbt.m_128437_("Items", 10);
            for (int i = 0; i < items.size(); i++) {
                CompoundTag it = items.m_128728_(i);
                ResourceLocation item = ResourceLocation.m_135820_(it.m_128461_("id"));
                int slot = it.m_128451_("Slot");
                if (item == null || slot < 0 || slot >= box.m_6643_()) continue;
                box.m_6836_(slot, new ItemStack(BuiltInRegistries.f_257033_.m_7745_(item), it.m_128451_("Count")));
            }
        }
        if (be instanceof AbstractFurnaceBlockEntity furnace) {
            furnace.setBurnTime(nbt.m_128451_("BurnTime"));
            furnace.setCookTime(nbt.m_128451_("CookTime"), nbt.m_128451_("CookTimeTotal"));
        }
        if (be instanceof SignBlockEntity sign && nbt.m_128441_("front_text")) {
            ListTag lines = nbt.m_128469_("front_text").m_128437_("messages", 8);
            SignText text = new SignText();
            for (int i = 0; i < Math.min(4, lines.size()); i++) {
                JsonElement json = JsonParser.parseString(lines.m_128778_(i));
                String s = json.isJsonObject() ? json.getAsJsonObject().get("text").getAsString() : json.getAsString();
                text = text.setMessage(i, Component.m_237113_(s));
            }
            sign.setFrontText(text);
        }
    }

    /** /give PLAYER ITEM [COUNT] */
    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(c, "target");
        ResourceLocation id = ResourceLocationArgument.m_107011_(c, "item");
        if (!BuiltInRegistries.f_257033_.m_7804_(id)) {
            c.getSource().m_81352_(Component.m_237113_("Unknown item '" + id + "'"));
            return 0;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id), count);
        Component name = stack.m_41786_();
        target.m_150109_().m_36054_(stack);
        c.getSource().m_288197_(() -> Component.m_237113_("Gave " + count + " [" + name.getString() + "] to "
                + target.m_36316_().getName()), true);
        return 1;
    }

    /** /scoreboard objectives add NAME CRITERIA */
    private static int addObjective(CommandContext<CommandSourceStack> c) {
        String name = StringArgumentType.getString(c, "objective");
        var board = c.getSource().m_81377_().m_129896_();
        if (board.m_83477_(name) != null) {
            c.getSource().m_81352_(Component.m_237113_("An objective already exists by that name"));
            return 0;
        }
        board.addObjective(name);
        c.getSource().m_288197_(() -> Component.m_237113_("Created new objective [" + name + "]"), true);
        return 1;
    }

    /** /scoreboard players set HOLDER OBJECTIVE SCORE */
    private static int setScore(CommandContext<CommandSourceStack> c) {
        String holder = StringArgumentType.getString(c, "target");
        String name = StringArgumentType.getString(c, "objective");
        int score = IntegerArgumentType.getInteger(c, "score");
        Objective objective = c.getSource().m_81377_().m_129896_().m_83477_(name);
        if (objective == null) {
            c.getSource().m_81352_(Component.m_237113_("Unknown scoreboard objective '" + name + "'"));
            return 0;
        }
        c.getSource().m_81377_().m_129896_().m_83471_(holder, objective).setScore(score);
        c.getSource().m_288197_(() -> Component.m_237113_("Set [" + name + "] for " + holder + " to " + score), true);
        return 1;
    }

    /** /weather clear|rain|thunder: the overworld's weather */
    private static int weather(CommandContext<CommandSourceStack> c, boolean rain, boolean thunder, String name) {
        c.getSource().m_81377_().m_129783_().setWeather(rain, thunder);
        c.getSource().m_288197_(() -> Component.m_237113_("Set the weather to " + name), true);
        return 1;
    }

    /** /effect give PLAYER EFFECT [SECONDS] [AMPLIFIER] */
    private static int effect(CommandContext<CommandSourceStack> c, int seconds, int amplifier)
            throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(c, "target");
        ResourceLocation id = ResourceLocationArgument.m_107011_(c, "effect");
        if (!BuiltInRegistries.f_256974_.m_7804_(id)) {
            c.getSource().m_81352_(Component.m_237113_("Can't find element '" + id + "' of type 'minecraft:mob_effect'"));
            return 0;
        }
        MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(id);
        target.addEffect(new MobEffectInstance(effect, seconds * 20, amplifier));
        c.getSource().m_288197_(() -> Component.m_237113_("Applied effect " + Item.englishName(id) + " to "
                + target.m_36316_().getName()), true);
        return 1;
    }

    /** /team add TEAM */
    private static int addTeam(CommandContext<CommandSourceStack> c) {
        String name = StringArgumentType.getString(c, "team");
        var board = c.getSource().m_81377_().m_129896_();
        if (board.getPlayerTeam(name) != null) {
            c.getSource().m_81352_(Component.m_237113_("A team already exists by that name"));
            return 0;
        }
        board.addPlayerTeam(name);
        c.getSource().m_288197_(() -> Component.m_237113_("Created team [" + name + "]"), true);
        return 1;
    }

    /** /team join TEAM MEMBER */
    private static int joinTeam(CommandContext<CommandSourceStack> c) {
        String name = StringArgumentType.getString(c, "team");
        String member = StringArgumentType.getString(c, "member");
        var board = c.getSource().m_81377_().m_129896_();
        PlayerTeam team = board.getPlayerTeam(name);
        if (team == null) {
            c.getSource().m_81352_(Component.m_237113_("Unknown team '" + name + "'"));
            return 0;
        }
        board.addPlayerToTeam(member, team);
        c.getSource().m_288197_(() -> Component.m_237113_("Added " + member + " to team [" + name + "]"), true);
        return 1;
    }
}
