// Stand-in for Minecraft 1.20.1 net.minecraft.client.player.LocalPlayer: plain replacement of the members this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

/**
 * The player this client controls. Its permission level is what the server told it; messages shown to it go to
 * {@link #messageSink}.
 */
public class LocalPlayer extends AbstractClientPlayer {
    /** host-side: where messages shown on this client go; stdout unless a host sets another */
    public static volatile Consumer<String> messageSink = System.out::println;

    /** connection */
    public final ClientPacketListener f_108617_;
    private int permissionLevel;

    /** host-side: the local player in the client level, with its connection (not yet added to the level) */
    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.f_108617_ = connection;
    }

    /** hasPermissions(level): the permission level the server sent is at least that */
    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /** setPermissionLevel(level): the server's entity event for op levels */
    public void m_108648_(int level) {
        this.permissionLevel = level;
    }

    /** displayClientMessage(text, actionBar): on the action bar, or as a chat line */
    @Override
    public void m_5661_(Component text, boolean actionBar) {
        // Only the plain text is kept here, so styles and colours are lost; the game renders them.
        messageSink.accept("[client " + m_36316_().getName() + "] " + (actionBar ? "(actionbar) " : "") + text.getString());
    }
}
