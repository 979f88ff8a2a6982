// Stand-in for FTB Teams (dev.ftb.mods.ftbteams.data.TeamBase): plain replacement of the members this mod looks up by reflection.
package dev.ftb.mods.ftbteams.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A team: display name, id, owner, members (by UUID) and a colour. */
public class TeamBase {
    private final MinecraftServer server;
    private final UUID id = UUID.randomUUID();
    private final String displayName;
    private final UUID owner;
    private final Set<UUID> members = new LinkedHashSet<>();
    private final int color;

    /** host-side: a team owned by {@code owner}, who is its first member */
    public TeamBase(MinecraftServer server, String displayName, UUID owner, int color) {
        this.server = server;
        this.displayName = displayName;
        this.owner = owner;
        this.color = color;
        members.add(owner);
    }

    /** getDisplayName() */
    public String getDisplayName() {
        return displayName;
    }

    /** getId() */
    public UUID getId() {
        return id;
    }

    /** getMembers(): the members' UUIDs */
    public Set<UUID> getMembers() {
        return members;
    }

    /** getOnlineMembers(): the members on the server now */
    public Collection<ServerPlayer> getOnlineMembers() {
        List<ServerPlayer> out = new ArrayList<>();
        for (UUID m : members) {
            ServerPlayer p = server == null ? null : server.m_6846_().m_11259_(m);
            if (p != null) out.add(p);
        }
        return out;
    }

    /** getOwner() */
    public UUID getOwner() {
        return owner;
    }

    /** getColor(): RGB */
    public int getColor() {
        return color;
    }

    /** host-side: adds a member */
    public void addMember(UUID player) {
        members.add(player);
    }
}
