// Stand-in for FTB Quests (dev.ftb.mods.ftbquests.quest.ServerQuestFile): plain replacement of the members this mod looks up by reflection.
package dev.ftb.mods.ftbquests.quest;

/** The server's quest book. */
public class ServerQuestFile extends QuestFile {
    /** The loaded book; null until the host loads one ({@link #load}). */
    public static ServerQuestFile INSTANCE;

    /** host-side: a new, empty book becomes {@link #INSTANCE}, as FTB Quests loads its book on server start */
    public static ServerQuestFile load() {
        INSTANCE = new ServerQuestFile();
        return INSTANCE;
    }
}
