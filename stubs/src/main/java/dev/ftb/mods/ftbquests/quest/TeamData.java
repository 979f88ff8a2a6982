// Stand-in for FTB Quests (dev.ftb.mods.ftbquests.quest.TeamData): plain replacement of the members this mod looks up by reflection.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One team's quest progress: a percentage per quest; a chapter's and the book's progress is the
 * average over their quests.
 */
public class TeamData {
    private final QuestFile file;
    public String name;
    private final Map<Long, Integer> progress = new ConcurrentHashMap<>();

    TeamData(QuestFile file, String name) {
        this.file = file;
        this.name = name;
    }

    /** getRelativeProgress(object): 0-100 */
    public int getRelativeProgress(QuestObject object) {
        List<Quest> quests = quests(object);
        if (quests.isEmpty()) return 0;
        long sum = 0;
        for (Quest q : quests) sum += progress.getOrDefault(q.id, 0);
        return (int) (sum / quests.size());
    }

    /** isCompleted(object): every quest of it done */
    public boolean isCompleted(QuestObject object) {
        return !quests(object).isEmpty() && getRelativeProgress(object) >= 100;
    }

    /** isStarted(object): any progress on any quest of it */
    public boolean isStarted(QuestObject object) {
        for (Quest q : quests(object)) {
            if (progress.getOrDefault(q.id, 0) > 0) return true;
        }
        return false;
    }

    /** host-side: sets a quest's progress, 0-100 */
    public void setProgress(Quest quest, int percent) {
        progress.put(quest.id, Math.max(0, Math.min(100, percent)));
    }

    private List<Quest> quests(QuestObject object) {
        if (object instanceof Quest q) return List.of(q);
        if (object instanceof Chapter c) return c.getQuests();
        List<Quest> all = new ArrayList<>();
        if (object == file) {
            for (Chapter c : file.getAllChapters()) all.addAll(c.getQuests());
        }
        return all;
    }
}
