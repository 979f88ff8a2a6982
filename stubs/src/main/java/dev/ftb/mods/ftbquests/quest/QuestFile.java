// Stand-in for FTB Quests (dev.ftb.mods.ftbquests.quest.QuestFile): plain replacement of the members this mod looks up by reflection.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbteams.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.TeamBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** The quest book: its chapters, every object by id, and each team's progress. */
public class QuestFile extends QuestObject {
    final Map<Long, QuestObjectBase> objects = new ConcurrentHashMap<>();
    private final List<Chapter> chapters = new ArrayList<>();
    private final Map<UUID, TeamData> teams = new ConcurrentHashMap<>();

    protected QuestFile() {
        super(1L, "Quest Book");
        objects.put(id, this);
    }

    /** get(id): the book object with this id, or null */
    public QuestObjectBase get(long id) {
        return objects.get(id);
    }

    /** getAllChapters() */
    public List<Chapter> getAllChapters() {
        return chapters;
    }

    /** getData(entity): the progress of the entity's FTB team; null for anything but a player */
    public TeamData getData(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) return null;
        TeamBase team = FTBTeamsAPI.getPlayerTeam(player);
        return teams.computeIfAbsent(team.getId(), k -> new TeamData(this, team.getDisplayName()));
    }

    /** host-side: adds a chapter to the book */
    public Chapter addChapter(long id, String title) {
        Chapter c = new Chapter(this, id, title);
        chapters.add(c);
        objects.put(id, c);
        return c;
    }
}
