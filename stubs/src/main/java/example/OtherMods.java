// Stand-in host (not mod code): the other mods the example can load beside Advanced Interactions, and their host lines.
package example;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObjectBase;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbteams.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.data.TeamBase;
import example.luckperms.LuckPermsStandIn;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference;
import io.github.lightman314.lightmanscurrency.api.money.types.builtin.CoinCurrencyType;
import io.github.lightman314.lightmanscurrency.common.core.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

/**
 * The other mods: those named in the system property {@code example.mods} (comma-separated:
 * {@code luckperms}, {@code ftbquests}, {@code ftbteams}, {@code lightmanscurrency}, {@code addon}) are loaded beside
 * the mod, each with its stand-in started (the add-on: {@link AddonExample}); then {@link #IMC} runs, the inter-mod messages other mods send before the mod
 * processes them. As a host part it takes the lines that set those mods' data:
 * {@code perm NAME add|remove NODE}, {@code ftb chapter ID TITLE}, {@code ftb quest CHAPTER ID TITLE},
 * {@code ftb progress NAME QUEST PERCENT}, {@code ftb party TEAM #RRGGBB OWNER [MEMBER...]},
 * {@code wallet NAME COINS}, {@code bank NAME COINS}.
 */
public final class OtherMods implements Host.Part {
    /** Known mods: id to display name. */
    private static final Map<String, String> KNOWN = Map.of("luckperms", "LuckPerms", "ftbquests", "FTB Quests",
            "ftbteams", "FTB Teams", "lightmanscurrency", "Lightman's Currency", "addon", "Addon Example");

    /** Other mods' IMC sends (their InterModEnqueueEvent work), run by {@link #load}; add before the mod loads. */
    public static final List<Runnable> IMC = new ArrayList<>();

    /** Loads the mods {@code example.mods} names (once per process, with the mod), then sends {@link #IMC}. */
    public static void load() {
        for (String id : System.getProperty("example.mods", "").split(",")) {
            id = id.strip().toLowerCase(Locale.ROOT);
            if (id.isEmpty()) continue;
            if (!KNOWN.containsKey(id)) throw new IllegalArgumentException("example.mods: unknown mod " + id);
            ModList.get().addMod(new ModContainer(new ModInfo(id, KNOWN.get(id), "1.0.0")));
            switch (id) {
                case "luckperms" -> LuckPermsStandIn.start();
                case "ftbquests" -> ServerQuestFile.load();
                case "lightmanscurrency" -> ModItems.COINS.size(); // registers the coin items
                case "addon" -> AddonExample.load();
                default -> { }
            }
        }
        IMC.forEach(Runnable::run);
    }

    @Override
    public boolean line(Host host, String line) {
        String[] w = line.split("\\s+");
        ModList mods = ModList.get();
        if (w[0].equals("perm") && w.length == 4 && mods.isLoaded("luckperms")) {
            ServerPlayer p = online(host, w[1]);
            if (!w[2].equals("add") && !w[2].equals("remove")) throw new IllegalArgumentException("add or remove");
            LuckPermsStandIn.setPermission(p.m_20148_(), w[3], w[2].equals("add") ? Boolean.TRUE : null);
            Host.out.accept("[host] " + w[1] + " permissions: " + LuckPermsStandIn.nodes(p.m_20148_()).keySet());
        } else if (w[0].equals("ftb") && w.length >= 4 && mods.isLoaded("ftbquests") && !w[1].equals("party")) {
            ServerQuestFile book = ServerQuestFile.INSTANCE;
            switch (w[1]) {
                case "chapter" -> book.addChapter(QuestObjectBase.parseCodeString(w[2]), rest(w, 3));
                case "quest" -> {
                    if (!(book.get(QuestObjectBase.parseCodeString(w[2])) instanceof Chapter c) || w.length < 5) {
                        throw new IllegalArgumentException("No such chapter");
                    }
                    c.addQuest(QuestObjectBase.parseCodeString(w[3]), rest(w, 4));
                }
                case "progress" -> {
                    if (!(book.get(QuestObjectBase.parseCodeString(w[3])) instanceof Quest q) || w.length != 5) {
                        throw new IllegalArgumentException("No such quest");
                    }
                    book.getData(online(host, w[2])).setProgress(q, Integer.parseInt(w[4]));
                }
                default -> {
                    return false;
                }
            }
            Host.out.accept("[host] FTB Quests: " + String.join(" ", List.of(w).subList(1, w.length)));
        } else if (w[0].equals("ftb") && w.length >= 5 && w[1].equals("party") && mods.isLoaded("ftbteams")) {
            TeamBase party = FTBTeamsAPI.createParty(host.server, w[2],
                    online(host, w[4]).m_20148_(), Integer.parseInt(w[3].replace("#", ""), 16));
            for (int i = 5; i < w.length; i++) party.addMember(online(host, w[i]).m_20148_());
            Host.out.accept("[host] FTB Teams: party " + w[2] + ": " + rest(w, 4));
        } else if ((w[0].equals("wallet") || w[0].equals("bank")) && w.length == 3
                && mods.isLoaded("lightmanscurrency")) {
            ServerPlayer p = online(host, w[1]);
            long coins = Long.parseLong(w[2]);
            if (w[0].equals("wallet")) CoinCurrencyType.INSTANCE.wallet(p.m_20148_()).set(coins);
            else PlayerBankReference.account(p.m_20148_()).set(coins);
            Host.out.accept("[host] " + w[1] + " " + w[0] + ": " + coins);
        } else {
            return false;
        }
        return true;
    }

    private static ServerPlayer online(Host host, String name) {
        ServerPlayer p = host.player(name);
        if (p == null) throw new IllegalArgumentException("No such player online");
        return p;
    }

    private static String rest(String[] w, int from) {
        return String.join(" ", List.of(w).subList(from, w.length));
    }
}
