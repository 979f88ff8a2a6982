// Stand-in for FTB Quests (dev.ftb.mods.ftbquests.quest.Chapter): plain replacement of the members this mod looks up by reflection.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;

/** A chapter of the quest book: a list of quests. */
public class Chapter extends QuestObject {
    private final QuestFile file;
    private final List<Quest> quests = new ArrayList<>();

    Chapter(QuestFile file, long id, String title) {
        super(id, title);
        this.file = file;
    }

    /** getQuests() */
    public List<Quest> getQuests() {
        return quests;
    }

    /** host-side: adds a quest to this chapter */
    public Quest addQuest(long id, String title) {
        Quest q = new Quest(id, title);
        quests.add(q);
        file.objects.put(id, q);
        return q;
    }
}
