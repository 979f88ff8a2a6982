// Stand-in for Minecraft 1.20.1 net.minecraft.client.Minecraft: plain replacement of the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.phys.HitResult;

/**
 * The client, headless: one instance (made by the host) holding the window, the client world and player,
 * the open screen and the client services. Work handed to {@link #execute} runs when the host calls
 * {@link #runTasks()} in its client tick.
 */
public class Minecraft {
    private static Minecraft instance;

    /** player: the local player, null when not in a world */
    public LocalPlayer f_91074_;
    /** level: the client world, null when not in a world */
    public ClientLevel f_91073_;
    /** screen: the open screen, null in game */
    public Screen f_91080_;
    /** hitResult: the block the crosshair points at, or a miss (the host sets it each client tick, turn and frame) */
    public HitResult f_91077_;
    /** font */
    public final Font f_91062_ = new Font();
    /** options */
    public final Options f_91066_ = new Options();
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    /** keyboardHandler */
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    /** mouseHandler */
    public final MouseHandler f_91067_ = new MouseHandler();

    private final Window window;
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** host-side: creates the client with its window; it becomes the instance */
    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    /** getInstance() */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** setScreen(screen): the old screen is told removed(), the new one is initialised at the GUI size */
    public void m_91152_(Screen screen) {
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** getConnection(): the local player's connection, null when not in a world */
    public ClientPacketListener m_91403_() {
        return f_91074_ == null ? null : f_91074_.f_108617_;
    }

    /** execute(task): queued for the client thread */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** host-side: runs the queued tasks (including any they queue); call once per client tick */
    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    /** getFrameTime(): the partial tick of the frame being drawn (the host draws on tick boundaries: 0) */
    public float m_91296_() {
        return 0f;
    }

    /** getWindow() */
    public Window m_91268_() {
        return window;
    }

    /** getSoundManager() */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getTextureManager() */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** renderBuffers() */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getItemRenderer() */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** getBlockRenderer() */
    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** getEntityRenderDispatcher() */
    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }
}
