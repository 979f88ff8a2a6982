// Stand-in for authlib com.mojang.authlib.GameProfile: plain replacement of the members this mod calls.
package com.mojang.authlib;

import java.util.UUID;

/** A player's account: UUID and name. */
public class GameProfile {
    private final UUID id;
    private final String name;

    /** GameProfile(id, name) */
    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    /** getId */
    public UUID getId() {
        return id;
    }

    /** getName */
    public String getName() {
        return name;
    }
}
