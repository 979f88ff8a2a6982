// Stand-in for Minecraft 1.20.1 net.minecraft.client.multiplayer.PlayerInfo: plain replacement of the members this mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

/** One entry of the client's player list. */
public class PlayerInfo {
    private final GameProfile profile;

    /** new PlayerInfo(profile) (the game also takes whether secure chat is enforced) */
    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    /** getProfile() */
    public GameProfile m_105312_() {
        return profile;
    }
}
