// Stand-in for FTB Quests (dev.ftb.mods.ftbquests.quest.QuestObjectBase): plain replacement of the members this mod looks up by reflection.
package dev.ftb.mods.ftbquests.quest;

import net.minecraft.network.chat.Component;

/** Anything in the quest book: an id (written as a hex code string) and a title. */
public abstract class QuestObjectBase {
    public final long id;
    private final String title;

    protected QuestObjectBase(long id, String title) {
        this.id = id;
        this.title = title;
    }

    /** parseCodeString(code): the id a hex code string (optionally starting with '#') stands for */
    public static long parseCodeString(String code) {
        String hex = code.startsWith("#") ? code.substring(1) : code;
        return Long.parseUnsignedLong(hex, 16);
    }

    /** getTitle() */
    public Component getTitle() {
        return Component.m_237113_(title);
    }
}
