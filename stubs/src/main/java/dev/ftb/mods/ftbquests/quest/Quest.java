// Stand-in for FTB Quests (dev.ftb.mods.ftbquests.quest.Quest): plain replacement of the members this mod looks up by reflection.
package dev.ftb.mods.ftbquests.quest;

/** A quest in a chapter. */
public class Quest extends QuestObject {
    /** host-side: see {@link Chapter#addQuest} */
    Quest(long id, String title) {
        super(id, title);
    }
}
