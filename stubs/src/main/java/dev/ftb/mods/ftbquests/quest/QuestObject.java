// Stand-in for FTB Quests (dev.ftb.mods.ftbquests.quest.QuestObject): plain replacement of the members this mod looks up by reflection.
package dev.ftb.mods.ftbquests.quest;

/** A quest book object a team makes progress on: the book, a chapter or a quest. */
public abstract class QuestObject extends QuestObjectBase {
    protected QuestObject(long id, String title) {
        super(id, title);
    }
}
