// Stand-in host (not Minecraft or Forge code): the client's part of the example, run in the server's process as singleplayer does.
package example;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.StringJoiner;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DrawLog;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.simple.SimpleChannel;

import org.lwjgl.glfw.GLFW;

/**
 * The client of the example, in the same process as the server as in singleplayer: a {@link Minecraft} whose
 * player mirrors the first server player to log in (same UUID, position, rotation and op level). It posts the
 * loader's client events ({@link Loader}: Forge's by default; key mappings at start, log in/out, the END client
 * tick, each frame's world stage and crosshair overlay; input goes through the keyboard and mouse handlers) and
 * carries the channel both ways, and the sounds the server plays to its player: what the server sends its player is
 * handled on the client tick, what the client sends is handled with that player as sender on the next server tick.
 * Lines: {@code look YAW PITCH}, {@code key [ctrl+|shift+|alt+]NAME}, {@code click [X Y] [left|right]},
 * {@code scroll N}, {@code type TEXT}, {@code sneak on|off}, {@code frame}, {@code screen}, {@code packets on|off}.
 */
public final class ClientHost implements Host.Part {
    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("ESC", GLFW.GLFW_KEY_ESCAPE), Map.entry("ESCAPE", GLFW.GLFW_KEY_ESCAPE),
            Map.entry("ENTER", GLFW.GLFW_KEY_ENTER), Map.entry("KP_ENTER", GLFW.GLFW_KEY_KP_ENTER),
            Map.entry("TAB", GLFW.GLFW_KEY_TAB), Map.entry("BACKSPACE", GLFW.GLFW_KEY_BACKSPACE),
            Map.entry("DELETE", GLFW.GLFW_KEY_DELETE), Map.entry("SPACE", GLFW.GLFW_KEY_SPACE),
            Map.entry("LEFT", GLFW.GLFW_KEY_LEFT), Map.entry("RIGHT", GLFW.GLFW_KEY_RIGHT),
            Map.entry("UP", GLFW.GLFW_KEY_UP), Map.entry("DOWN", GLFW.GLFW_KEY_DOWN),
            Map.entry("HOME", GLFW.GLFW_KEY_HOME), Map.entry("END", GLFW.GLFW_KEY_END));
    /** The game's block reach in survival, the host players' game mode. */
    private static final double BLOCK_REACH = 4.5;
    /** The face a ray enters along x, y, z going up the axis, then going down it. */
    private static final Direction[][] FACES = {{Direction.WEST, Direction.EAST}, {Direction.DOWN, Direction.UP},
            {Direction.NORTH, Direction.SOUTH}};

    /** The client. */
    public final Minecraft mc = new Minecraft(new Window(854, 480, 2));
    /** Whether each packet between the sides is printed, one line each. */
    public boolean printPackets = Boolean.getBoolean("packets");
    private final Host host;
    private final Loader loader;
    private final Queue<Runnable> toClient = new ArrayDeque<>();
    private final Queue<Consumer<ServerPlayer>> toServer = new ArrayDeque<>();
    private ServerPlayer player;
    private double mouseX = mc.m_91268_().m_85445_() / 2.0;
    private double mouseY = mc.m_91268_().m_85446_() / 2.0;

    /** What a mod loader does at the client's events: {@link #FORGE} posts Forge's (FabricHost fires Fabric's). */
    public interface Loader {
        /** The client joined the server. */
        void loggingIn();

        /** The client is leaving the server. */
        void loggingOut();

        /** The end of each client tick. */
        void tickEnd();

        /** The world was drawn (the AFTER_WEATHER stage on Forge). */
        void renderLevel(PoseStack pose);

        /** The HUD's crosshair was drawn. */
        void renderHud(GuiGraphics g);
    }

    /** Forge's client events, on the game bus. */
    public static final Loader FORGE = new Loader() {
        @Override
        public void loggingIn() {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        }

        @Override
        public void loggingOut() {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }

        @Override
        public void tickEnd() {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }

        @Override
        public void renderLevel(PoseStack pose) {
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_WEATHER, pose));
        }

        @Override
        public void renderHud(GuiGraphics g) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(g, VanillaGuiOverlay.CROSSHAIR.type()));
        }
    };

    /** The client of that host on Forge: key mappings are registered on the mod bus and the channel is joined to both sides. */
    public ClientHost(Host host, IEventBus modBus) {
        this(host, FORGE);
        modBus.post(new RegisterKeyMappingsEvent());
        SimpleChannel.toClient = (target, d) -> toClient(target, d.message(), () -> d.handle(null, mc::execute));
        SimpleChannel.toServer = d -> toServer(d.message(), sender -> d.handle(sender, host.server));
    }

    /** The client of that host, with that loader's events; the loader joins its network to {@link #toClient}/{@link #toServer}. */
    public ClientHost(Host host, Loader loader) {
        this.host = host;
        this.loader = loader;
        ServerPlayer.soundSink = (target, sound) -> toClient(target, sound,
                () -> mc.m_91106_().m_120367_(new SimpleSoundInstance(sound.getLocation())));
    }

    /** A message the server sends target: handled on the next client tick if target is the client's player. */
    public void toClient(ServerPlayer target, Object message, Runnable handle) {
        print("S2C", message, " -> " + target.m_36316_().getName());
        toClient.add(() -> {
            if (target == player) handle.run();
        });
    }

    /** A message the client sends: handled on the next server tick with the client's player as sender. */
    public void toServer(Object message, Consumer<ServerPlayer> handle) {
        print("C2S", message, "");
        toServer.add(handle);
    }

    /** Starts the example as singleplayer: the mod loaded for the CLIENT dist, the server, and this client joined to it. */
    public static Host start(Path runDir) {
        FMLEnvironment.dist = Dist.CLIENT;
        Host host = ForgeHost.start(runDir);
        host.parts.add(new ClientHost(host, ForgeHost.loadMod().getEventBus()));
        return host;
    }

    /** The client part of a host started by {@link #start}. */
    public static ClientHost of(Host host) {
        for (Host.Part p : host.parts) if (p instanceof ClientHost c) return c;
        throw new IllegalStateException("No client in this host");
    }

    // ---- joined to the server ----

    /** The first player to log in while the client is not in a world becomes the client's player. */
    @Override
    public void loggedIn(Host h, ServerPlayer p) {
        if (player != null) {
            if (mc.m_91403_() != null) mc.m_91403_().addPlayer(p.m_36316_());
            return;
        }
        player = p;
        ClientPacketListener connection = new ClientPacketListener();
        for (ServerPlayer online : host.server.m_6846_().m_11314_()) connection.addPlayer(online.m_36316_());
        ClientLevel level = new ClientLevel(p.m_9236_());
        LocalPlayer local = new LocalPlayer(level, p.m_36316_(), connection);
        level.addFreshEntity(local);
        mc.f_91073_ = level;
        mc.f_91074_ = local;
        follow();
        loader.loggingIn();
        afterInput();
    }

    /** The client's player leaving disconnects the client; another player leaving leaves its player list. */
    @Override
    public void loggedOut(Host h, ServerPlayer p) {
        if (p != player) {
            if (mc.m_91403_() != null) mc.m_91403_().removePlayer(p.m_20148_());
            return;
        }
        loader.loggingOut();
        mc.m_91152_(null);
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        player = null;
        toClient.clear();
        toServer.clear();
        afterInput();
    }

    /**
     * After the server tick: the server handles what the client sent (sender: the client's player), then the
     * client ticks: what the server sent is handled, queued work runs, the screen ticks, then the END tick event.
     */
    @Override
    public void tick(Host h) {
        List<Consumer<ServerPlayer>> sent = new ArrayList<>(toServer);
        toServer.clear();
        for (Consumer<ServerPlayer> d : sent) if (player != null) d.accept(player);
        List<Runnable> received = new ArrayList<>(toClient);
        toClient.clear();
        received.forEach(Runnable::run);
        mc.runTasks();
        if (mc.f_91073_ != null) {
            mc.f_91073_.tickTime();
            follow();
            mc.f_91074_.tick();
        }
        if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
        loader.tickEnd();
        afterInput();
    }

    /** The client's player takes the server player's position, rotation, sneaking and op level (the server's updates). */
    private void follow() {
        LocalPlayer local = mc.f_91074_;
        local.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        local.m_146922_(player.m_146908_());
        local.m_146926_(player.m_146909_());
        local.setShiftKeyDown(player.m_6144_());
        local.m_108648_(host.server.m_6846_().getOpLevel(player.m_20148_()));
        pick();
    }

    /**
     * What the crosshair is on, as the game's pick sets {@code hitResult}: the first block (every block a full
     * cube) along the eye's view within the survival block reach of 4.5, hit on the face the ray enters, else a miss.
     */
    private void pick() {
        Vec3 eye = mc.f_91074_.m_146892_();
        Vec3 d = mc.f_91074_.m_20252_(1f).m_82490_(BLOCK_REACH);
        double[] from = {eye.f_82479_, eye.f_82480_, eye.f_82481_};
        double[] len = {d.f_82479_, d.f_82480_, d.f_82481_};
        int[] cell = new int[3];
        int[] step = new int[3];
        double[] next = new double[3];
        double[] delta = new double[3];
        int main = 0;
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(from[i]);
            step[i] = (int) Math.signum(len[i]);
            delta[i] = Math.abs(1 / len[i]);
            next[i] = step[i] == 0 ? delta[i] : (step[i] > 0 ? cell[i] + 1 - from[i] : from[i] - cell[i]) * delta[i];
            if (Math.abs(len[i]) > Math.abs(len[main])) main = i;
        }
        int axis = main;
        for (double t = 0; t <= 1; ) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (!mc.f_91073_.m_8055_(pos).m_60795_()) {
                mc.f_91077_ = new BlockHitResult(eye.m_82549_(d.m_82490_(t)), FACES[axis][step[axis] > 0 ? 0 : 1], pos);
                return;
            }
            axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[axis];
            next[axis] += delta[axis];
            cell[axis] += step[axis];
        }
        Vec3 end = eye.m_82549_(d);
        mc.f_91077_ = BlockHitResult.m_82426_(end, FACES[main][step[main] > 0 ? 0 : 1], BlockPos.m_274446_(end));
    }

    // ---- input lines ----

    @Override
    public boolean line(Host h, String line) {
        String[] w = line.split("\\s+");
        int need = switch (w[0]) {
            case "look" -> 3;
            case "key", "scroll", "type", "sneak" -> 2;
            default -> 1;
        };
        if (w.length < need) throw new IllegalArgumentException("Missing argument");
        switch (w[0]) {
            case "packets" -> printPackets = w.length > 1 && w[1].equals("on");
            case "look" -> look(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
            case "key" -> key(w[1]);
            case "click" -> {
                boolean right = w[w.length - 1].equals("right");
                int n = w.length - (right || w[w.length - 1].equals("left") ? 1 : 0);
                if (n == 3) click(Double.parseDouble(w[1]), Double.parseDouble(w[2]), right);
                else click(right);
            }
            case "scroll" -> scroll(Double.parseDouble(w[1]));
            case "type" -> type(line.substring(line.indexOf(' ') + 1));
            case "sneak" -> sneak(w[1].equals("on"));
            case "frame" -> frame();
            case "screen" -> screen();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Turns the player's head (the client sends its rotation to the server). */
    public void look(float yaw, float pitch) {
        inWorld();
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        follow();
    }

    /** Starts or stops sneaking (the client tells the server). */
    public void sneak(boolean on) {
        inWorld();
        player.setShiftKeyDown(on);
        follow();
    }

    /**
     * Presses and releases a key (a letter, a digit or a name such as ESC, ENTER, BACKSPACE, TAB, LEFT), with
     * {@code ctrl+}/{@code shift+}/{@code alt+} held: the open screen takes it first, then the key event is posted.
     */
    public void key(String spec) {
        String[] parts = spec.toUpperCase(Locale.ROOT).split("\\+");
        int mods = 0;
        List<Integer> held = new ArrayList<>();
        for (int i = 0; i < parts.length - 1; i++) {
            switch (parts[i]) {
                case "CTRL" -> { mods |= GLFW.GLFW_MOD_CONTROL; held.add(GLFW.GLFW_KEY_LEFT_CONTROL); }
                case "SHIFT" -> { mods |= GLFW.GLFW_MOD_SHIFT; held.add(GLFW.GLFW_KEY_LEFT_SHIFT); }
                case "ALT" -> { mods |= GLFW.GLFW_MOD_ALT; held.add(GLFW.GLFW_KEY_LEFT_ALT); }
                default -> throw new IllegalArgumentException("Unknown modifier " + parts[i]);
            }
        }
        String name = parts[parts.length - 1];
        Integer code = KEYS.get(name);
        if (code == null && name.length() == 1 && Character.isLetterOrDigit(name.charAt(0))) code = (int) name.charAt(0);
        if (code == null) throw new IllegalArgumentException("Unknown key " + name);
        long window = mc.m_91268_().m_85439_();
        for (int k : held) mc.f_91068_.setKeyDown(k, true);
        mc.f_91068_.keyPress(window, code, 0, GLFW.GLFW_PRESS, mods);
        mc.f_91068_.keyPress(window, code, 0, GLFW.GLFW_RELEASE, mods);
        for (int k : held) mc.f_91068_.setKeyDown(k, false);
        afterInput();
    }

    /** Types the characters into the open screen. */
    public void type(String text) {
        if (mc.f_91080_ == null) throw new IllegalArgumentException("No screen open");
        for (char c : text.toCharArray()) mc.f_91080_.m_5534_(c, 0);
        afterInput();
    }

    /** A mouse click where the mouse is: on the open screen, else on the world (the mouse event first, which may cancel it). */
    public void click(boolean right) {
        click(mouseX, mouseY, right);
    }

    /** A mouse click at GUI position (x, y) of the open screen (or on the world when no screen is open). */
    public void click(double x, double y, boolean right) {
        int button = right ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT;
        mouseX = x;
        mouseY = y;
        mc.f_91067_.moveTo(x, y);
        mc.f_91067_.onPress(mc.m_91268_().m_85439_(), button, GLFW.GLFW_PRESS, 0);
        mc.f_91067_.onPress(mc.m_91268_().m_85439_(), button, GLFW.GLFW_RELEASE, 0);
        afterInput();
    }

    /** The mouse wheel: the open screen under the mouse, else the scroll event (which may cancel the hotbar scroll). */
    public void scroll(double delta) {
        mc.f_91067_.onScroll(mc.m_91268_().m_85439_(), 0, delta);
        afterInput();
    }

    // ---- drawing ----

    /**
     * One frame: the camera at the player's eye, the world stage AFTER_WEATHER, the HUD's crosshair layer, then the
     * open screen. Prints the strings drawn in the world and on the HUD.
     */
    public List<DrawLog.Entry> frame() {
        inWorld();
        LocalPlayer local = mc.f_91074_;
        mc.f_91063_.m_109153_().setup(local.m_146892_(), local.m_146908_(), local.m_146909_());
        pick();
        DrawLog.clear();
        loader.renderLevel(new PoseStack());
        List<DrawLog.Entry> world = DrawLog.entries();
        DrawLog.clear();
        GuiGraphics g = new GuiGraphics();
        loader.renderHud(g);
        List<DrawLog.Entry> hud = DrawLog.entries();
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(g, (int) mouseX, (int) mouseY, mc.m_91296_());
        List<DrawLog.Entry> all = new ArrayList<>(world);
        all.addAll(DrawLog.entries());
        StringJoiner textures = new StringJoiner(" ");
        world.stream().filter(e -> e.kind().equals("mesh") && e.text().contains("POSITION_TEX_COLOR"))
                .map(e -> e.text().split(" ")[1]).distinct().forEach(textures::add);
        Host.out.accept("[frame] world: " + world.size() + " draws, text " + texts(world, "text3d")
                + (textures.length() == 0 ? "" : "; textures " + textures)
                + (hud.isEmpty() ? "" : "; hud: text " + texts(hud, "text")));
        afterInput();
        return all;
    }

    /** Draws the open screen and prints its class and each string it drew with its GUI position. */
    public List<DrawLog.Entry> screen() {
        if (mc.f_91080_ == null) {
            Host.out.accept("[screen] none");
            return List.of();
        }
        DrawLog.clear();
        mc.f_91080_.m_88315_(new GuiGraphics(), (int) mouseX, (int) mouseY, mc.m_91296_());
        List<DrawLog.Entry> drawn = DrawLog.entries();
        Host.out.accept("[screen] " + mc.f_91080_.getClass().getName());
        for (DrawLog.Entry e : drawn) {
            if (e.kind().equals("text") && !e.text().isBlank()) {
                Host.out.accept(String.format(Locale.ROOT, "  \"%s\" at %d,%d", e.text(), (int) e.x1(), (int) e.y1()));
            }
        }
        afterInput();
        return drawn;
    }

    private static String texts(List<DrawLog.Entry> entries, String kind) {
        StringJoiner j = new StringJoiner(" ");
        entries.stream().filter(e -> e.kind().equals(kind) && !e.text().isBlank())
                .map(e -> "\"" + e.text() + "\"").distinct().forEach(j::add);
        return j.toString();
    }

    // ---- printing ----

    private void inWorld() {
        if (player == null) throw new IllegalArgumentException("The client is not in a world");
    }

    /** Prints the sounds the client played since the last line. */
    private void afterInput() {
        for (SimpleSoundInstance s : mc.m_91106_().played()) Host.out.accept("[client] sound " + s.m_7904_());
        mc.m_91106_().clearPlayed();
    }

    /** One line per packet when {@link #printPackets}: its name in the mod's catalogue and its fields. */
    private void print(String dir, Object msg, String to) {
        if (!printPackets) return;
        String name = Host.packetName(msg);
        StringJoiner fields = new StringJoiner(" ");
        for (Field f : msg.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            try {
                f.setAccessible(true);
                fields.add(f.getName() + "=" + shortly(f.get(msg)));
            } catch (ReflectiveOperationException | RuntimeException e) {
                fields.add(f.getName() + "=?");
            }
        }
        Host.out.accept("[net] " + dir + " " + name + to + " " + fields);
    }

    private static String shortly(Object v) {
        String s = v instanceof byte[] b ? b.length + " bytes"
                : v instanceof Collection<?> c ? "[" + String.join(", ", c.stream().map(ClientHost::named).toList()) + "]"
                : String.valueOf(v);
        return s.length() > 80 ? s.substring(0, 77) + "..." : s;
    }

    /** A list element by its {@code alias} field if it has one (hologram definitions), else as it prints. */
    private static String named(Object o) {
        try {
            return String.valueOf(o.getClass().getField("alias").get(o));
        } catch (ReflectiveOperationException e) {
            return String.valueOf(o);
        }
    }
}
