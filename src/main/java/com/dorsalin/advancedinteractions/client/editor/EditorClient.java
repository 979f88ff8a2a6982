/*
 * Turns server editor packets into client screens and runs the block-link pick mode. A data packet
 * decodes a compressed definition into a new EditorSession, which becomes the single active
 * session and is shown in an EditorScreen with its preview started. A list packet fills or opens a
 * BrowserScreen, and a reply goes to whichever of those screens is open, or else to a player
 * message. Pick mode shares the static pickSession, pickName and pickUntil: pickBlock sets them
 * and closes the screen, then tickPick and onPickClick link the aimed block, cancel or time out,
 * and backToEditor reopens the editor.
 */
package com.dorsalin.advancedinteractions.client.editor;

import com.dorsalin.advancedinteractions.client.HologramPicker;
import com.dorsalin.advancedinteractions.client.editor.ui.Theme;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.network.NetworkHandler;
import com.dorsalin.advancedinteractions.network.editor.C2S_EditorRequest;
import com.dorsalin.advancedinteractions.network.editor.EditorNet;
import com.dorsalin.advancedinteractions.network.editor.S2C_EditorData;
import com.dorsalin.advancedinteractions.network.editor.S2C_EditorList;
import com.dorsalin.advancedinteractions.network.editor.S2C_EditorReply;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * 编辑器客户端桥：把服务端回包落地为屏幕，并管理方块链接拾取（关掉屏幕等右键，30 秒超时）。
 */
public final class EditorClient {

    private EditorClient() {}

    /**
     * The session whose preview is running. It is replaced on each data packet, and ended clears
     * it only if the ending session is still this one, so a late call from an older session leaves
     * a newer one in place.
     */
    private static EditorSession active;

    public static void onData(S2C_EditorData packet) {
        Minecraft mc = Minecraft.m_91087_();
        HologramDef def;
        try {
            def = HologramDef.load(EditorNet.decompress(packet.def()));
        } catch (Exception e) {
            if (mc.f_91074_ != null)
                mc.f_91074_.m_5661_(Component.m_237113_("Could not open the editor: "
                        + e.getMessage()).m_130940_(net.minecraft.ChatFormatting.RED), false);
            return;
        }
        // The old preview ends before the new session starts its own. Clearing pickSession
        // abandons any link pick in progress, so tickPick stops prompting.
        if (active != null) active.endPreview();
        pickSession = null;
        EditorSession session = new EditorSession(def, packet.revision(),
                EditorContext.from(packet.context()));
        active = session;
        mc.m_91152_(new EditorScreen(session));
        session.preview();
    }

    public static void onList(S2C_EditorList packet) {
        Minecraft mc = Minecraft.m_91087_();
        // An open browser is reused through load; otherwise a new one is opened with the list.
        if (mc.f_91080_ instanceof BrowserScreen browser) browser.load(packet.list());
        else mc.m_91152_(new BrowserScreen(packet.list()));
    }

    public static void onReply(S2C_EditorReply packet) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof EditorScreen editor) {
            editor.onReply(packet.kind(), packet.ok(), packet.message(), packet.payload());
        } else if (mc.f_91080_ instanceof BrowserScreen browser) {
            browser.toast(packet.message(), packet.ok() ? Theme.OK : 0xFFF85149);
        } else if (mc.f_91074_ != null && !packet.message().isEmpty()) {
            mc.f_91074_.m_5661_(Component.m_237113_(packet.message())
                    .m_130940_(packet.ok() ? ChatFormatting.GREEN : ChatFormatting.RED), true);
        }
    }

    static void ended(EditorSession session) {
        if (active == session) active = null;
    }

    // ===== 拾点 =====

    private static EditorSession pickSession;
    private static String pickName;
    /**
     * Wall-clock deadline in milliseconds. For example, pickBlock at 1,000,000 sets 1,030,000, and
     * the first tickPick after that ends the pick.
     */
    private static long pickUntil;

    static void pickBlock(EditorSession session, String name) {
        pickSession = session;
        pickName = name;
        pickUntil = System.currentTimeMillis() + 30_000;
        // Closing the screen lets clicks reach the world. picking() then reports true until
        // backToEditor runs.
        Minecraft.m_91087_().m_91152_(null);
    }

    public static boolean picking() {
        return pickSession != null;
    }

    /** 拾取中的点击：左键取消，右键把瞄准的方块链接到当前名字。 */
    public static void onPickClick(boolean left) {
        Minecraft mc = Minecraft.m_91087_();
        EditorSession session = pickSession;
        if (session == null || mc.f_91073_ == null) return;
        if (left) {
            backToEditor("Linking cancelled.", Theme.WARN);
            return;
        }
        // The hit must be a BlockHitResult and also report type BLOCK; otherwise the player is
        // told to aim and the pick stays open.
        if (!(mc.f_91077_ instanceof BlockHitResult bhr) || mc.f_91077_.m_6662_() != HitResult.Type.BLOCK) {
            mc.f_91074_.m_5661_(Component.m_237113_("Aim at a block, then right-click.")
                    .m_130940_(ChatFormatting.YELLOW), true);
            return;
        }
        BlockPos pos = bhr.m_82425_().m_7949_();
        ResourceKey<Level> dim = mc.f_91073_.m_46472_();
        // Copied into a final local for use inside the lambda.
        final String name = pickName;
        // 同名链接先删后加
        session.structural(() -> {
            session.def.links.removeIf(l -> l.name().equalsIgnoreCase(name));
            session.def.links.add(new HologramDef.BlockLink(name, dim, pos));
        });
        String blockName = mc.f_91073_.m_8055_(pos).m_60734_()
                .m_49954_().getString();
        // The link exists only in the session's definition until the user saves.
        backToEditor("Linked '" + name + "' to the " + blockName + ". Save to keep it.", Theme.OK);
    }

    /** 拾取期间：检查超时，无屏幕时在动作栏显示提示。 */
    public static void tickPick() {
        if (pickSession == null) return;
        Minecraft mc = Minecraft.m_91087_();
        // The timeout is checked before the hint, so an expired pick shows no further prompt.
        if (System.currentTimeMillis() > pickUntil) {
            backToEditor("Linking timed out.", Theme.WARN);
            return;
        }
        // This is repeated every tick so the action-bar hint stays visible while no screen is
        // open.
        if (mc.f_91074_ != null && mc.f_91080_ == null) {
            mc.f_91074_.m_5661_(Component.m_237113_(
                    "Right-click the block to link as '" + pickName + "'  (left-click cancels)")
                    .m_130940_(ChatFormatting.AQUA), true);
        }
    }

    private static void backToEditor(String toast, int color) {
        EditorSession session = pickSession;
        // Clearing this first makes picking() false from here on. A null session means no pick was
        // active, so nothing reopens.
        pickSession = null;
        if (session == null) return;
        Minecraft mc = Minecraft.m_91087_();
        EditorScreen screen = new EditorScreen(session);
        // The session becomes active again and gets a fresh screen and preview, with the toast
        // shown on that new screen.
        active = session;
        mc.m_91152_(screen);
        session.preview();
        screen.toast(toast, color);
    }

    /** 编辑器快捷键：无屏幕时打开准星下的全息体；没瞄准时仅 OP 可打开列表。 */
    public static void onEditorKey() {
        Minecraft mc = Minecraft.m_91087_();
        // This acts only when a player exists and no screen is open.
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        UUID hit = HologramPicker.pickAny(mc);
        // If no hologram is under the crosshair, only players passing the level-2 permission check
        // go on to request the list. Aiming at a hologram requests to open it, whatever the
        // permission.
        if (!mc.f_91074_.m_20310_(2) && hit == null) return;
        NetworkHandler.sendToServer(hit != null ? C2S_EditorRequest.of("open", hit)
                : C2S_EditorRequest.of("list", null));
    }
}
