/*
 * Registers per-viewer quest and team placeholders for two optional mods, reaching their APIs only
 * through reflection. register runs each helper's init to look up the needed classes and members
 * into static fields, and registers a provider only when that lookup fully succeeds. The providers
 * then read those shared fields on every resolve call, pass the viewing ServerPlayer to the mod
 * API where needed, and turn the result into a string. Any reflection failure while resolving
 * becomes an empty string rather than an exception.
 */
package com.dorsalin.advancedinteractions.integration;

import com.dorsalin.advancedinteractions.api.Placeholders;
import com.dorsalin.advancedinteractions.platform.Platform;
import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-player quest / team placeholders, resolved reflectively so we compile
 * against neither FTB Quests nor FTB Teams. If the expected API isn't found,
 * the matching placeholders are simply not registered.
 */
public final class FtbIntegration {
    private FtbIntegration() {}

    private static final Logger LOG = LoggerFactory.getLogger("AdvancedInteractions");

    /**
     * The && short-circuits, so init and its Class.forName calls run only when the mod is loaded,
     * and a provider is registered only when init returns true.
     */
    public static void register() {
        if (Platform.get().isModLoaded("ftbquests") && Quests.init()) {
            Placeholders.register("ftbquests", new QuestsProvider());
        }
        if (Platform.get().isModLoaded("ftbteams") && Teams.init()) {
            Placeholders.register("ftbteams", new TeamsProvider());
        }
    }

    /** Reflection plumbing and its init result, in one place so the provider
        stays about placeholder semantics. */
    private static final class Quests {
        /**
         * Shared static handles are written once by init and read by QuestsProvider; the provider
         * is registered only after init has set all of them.
         */
        static Field instance;     // ServerQuestFile.INSTANCE
        static Field teamName;     // TeamData.name
        static Method getData, get, parseCode, relProgress, isCompleted, isStarted, getTitle,
                getAllChapters, getQuests;

        /**
         * All-or-nothing: any missing class, method or field throws, and catching Throwable also
         * covers linkage errors, so a partial match disables every quest placeholder instead of
         * leaving some working.
         */
        static boolean init() {
            try {
                Class<?> sqf = Class.forName("dev.ftb.mods.ftbquests.quest.ServerQuestFile");
                Class<?> qf = Class.forName("dev.ftb.mods.ftbquests.quest.QuestFile");
                Class<?> base = Class.forName("dev.ftb.mods.ftbquests.quest.QuestObjectBase");
                Class<?> obj = Class.forName("dev.ftb.mods.ftbquests.quest.QuestObject");
                Class<?> team = Class.forName("dev.ftb.mods.ftbquests.quest.TeamData");
                Class<?> chapter = Class.forName("dev.ftb.mods.ftbquests.quest.Chapter");
                // A public static field is read with a null target, which file() relies on.
                instance = sqf.getField("INSTANCE");                 // static
                getData = qf.getMethod("getData", Entity.class);
                get = qf.getMethod("get", long.class);
                getAllChapters = qf.getMethod("getAllChapters");
                parseCode = base.getMethod("parseCodeString", String.class);
                getTitle = base.getMethod("getTitle");
                relProgress = team.getMethod("getRelativeProgress", obj);
                isCompleted = team.getMethod("isCompleted", obj);
                isStarted = team.getMethod("isStarted", obj);
                teamName = team.getField("name");
                getQuests = chapter.getMethod("getQuests");
                return true;
            } catch (Throwable t) {
                LOG.warn("FTB Quests found but its API didn't match; {ftbquests.*} placeholders disabled ({})",
                        t.toString());
                return false;
            }
        }

        static Object file() throws Exception {
            // resolve treats a null result here as an empty placeholder.
            return instance.get(null);
        }

        /** Parse an id code string and look the object up in the questbook;
            null for a blank code. */
        static Object object(Object file, String code) throws Exception {
            if (code == null || code.isBlank()) return null;
            // parseCodeString is called statically with a null receiver and its boxed result is
            // unboxed to long; an unparsable code throws, and resolve turns that into "".
            long id = (long) parseCode.invoke(null, code.trim());
            return get.invoke(file, id);
        }
    }

    /**
     * progress:&lt;id&gt; / completed:&lt;id&gt; / started:&lt;id&gt; / title:&lt;id&gt;
     * for a quest or chapter, with the id passed as the placeholder's args.
     */
    private static final class QuestsProvider implements Placeholders.PlaceholderProvider {
        /**
         * LinkedHashMap keeps insertion order, so keys() lists entries in the order they are put
         * below; the same map instance is returned to every caller.
         */
        private static final Map<String, String> KEYS = new LinkedHashMap<>();
        static {
            KEYS.put("progress:<id>", "Viewer's team progress % for a quest or chapter "
                    + "(id from the quest editor); empty id = all quests");
            KEYS.put("completed:<id>", "true / false");
            KEYS.put("started:<id>", "true / false");
            KEYS.put("title:<id>", "Quest or chapter title");
            KEYS.put("quests.completed", "Quests the viewer's team has completed (quests.total for all)");
            KEYS.put("chapters", "Number of chapters");
            KEYS.put("team", "Viewer's quest team name");
        }

        @Override public Map<String, String> keys() {
            return KEYS;
        }

        // Any reflection failure resolves to an empty string.
        @Override public String resolve(String key, String args, Placeholders.PHContext ctx) {
            try {
                Object file = Quests.file();
                if (file == null) return "";
                // Keys are matched case-insensitively with Locale.ROOT, so "Progress" resolves as
                // "progress"; a null key becomes "" and ends at the default branch.
                String k = key == null ? "" : key.toLowerCase(Locale.ROOT);

                // Viewer-independent keys first.
                if (k.equals("title")) {
                    Object o = Quests.object(file, args);
                    return o == null ? "" : ((Component) Quests.getTitle.invoke(o)).getString();
                }
                if (k.equals("chapters")) {
                    return Integer.toString(((Collection<?>) Quests.getAllChapters.invoke(file)).size());
                }
                if (k.equals("quests.total")) {
                    return Integer.toString(allQuests(file).size());
                }

                // A missing context or a viewer that is not a ServerPlayer gives "" for every key
                // that needs team data.
                if (ctx == null || !(ctx.viewer() instanceof ServerPlayer sp)) return "";
                Object data = Quests.getData.invoke(file, sp);
                if (data == null) return "";

                // Only progress, completed and started read args; team and quests.completed ignore
                // them.
                return switch (k) {
                    case "team" -> String.valueOf(Quests.teamName.get(data));
                    case "quests.completed" -> {
                        int n = 0;
                        for (Object q : allQuests(file)) {
                            if ((boolean) Quests.isCompleted.invoke(data, q)) n++;
                        }
                        yield Integer.toString(n);
                    }
                    case "progress", "completed", "started" -> {
                        // With blank args the whole quest file is passed as the target, so
                        // progress with no id asks for the team's progress over the entire book.
                        Object o = args == null || args.isBlank()
                                ? file   // book-wide progress
                                : Quests.object(file, args);
                        if (o == null) yield "";
                        Method m = k.equals("progress") ? Quests.relProgress
                                : k.equals("completed") ? Quests.isCompleted : Quests.isStarted;
                        // String.valueOf renders the boolean checks as "true" or "false" and the
                        // progress value in whatever form relProgress returns it.
                        yield String.valueOf(m.invoke(data, o));
                    }
                    default -> "";
                };
            } catch (Throwable t) {
                return "";
            }
        }

        /**
         * Flattens every chapter's quests in chapter order; both quests.total and quests.completed
         * count over this list.
         */
        private static List<Object> allQuests(Object file) throws Exception {
            List<Object> out = new ArrayList<>();
            for (Object ch : (Collection<?>) Quests.getAllChapters.invoke(file)) {
                out.addAll((Collection<?>) Quests.getQuests.invoke(ch));
            }
            return out;
        }
    }

    /** Reflection handles into FTB Teams. */
    private static final class Teams {
        static Method getPlayerTeam, displayName, getId, getMembers, getOnline, getOwner, getColor;

        /**
         * Uses the same all-or-nothing lookup as Quests.init, so a missing member disables every
         * team placeholder.
         */
        static boolean init() {
            try {
                Class<?> api = Class.forName("dev.ftb.mods.ftbteams.FTBTeamsAPI");
                Class<?> base = Class.forName("dev.ftb.mods.ftbteams.data.TeamBase");
                getPlayerTeam = api.getMethod("getPlayerTeam", ServerPlayer.class);
                displayName = base.getMethod("getDisplayName");
                getId = base.getMethod("getId");
                getMembers = base.getMethod("getMembers");
                getOnline = base.getMethod("getOnlineMembers");
                getOwner = base.getMethod("getOwner");
                getColor = base.getMethod("getColor");
                return true;
            } catch (Throwable t) {
                LOG.warn("FTB Teams found but its API didn't match; {ftbteams.*} placeholders disabled ({})",
                        t.toString());
                return false;
            }
        }
    }

    private static final class TeamsProvider implements Placeholders.PlaceholderProvider {
        private static final Map<String, String> KEYS = new LinkedHashMap<>();
        static {
            KEYS.put("name", "Viewer's team name");
            KEYS.put("id", "Team id");
            KEYS.put("members", "Number of members (members.list for their names)");
            KEYS.put("online", "Members online now (online.list for their names)");
            KEYS.put("owner", "Team owner's name");
            KEYS.put("color", "Team colour as hex");
        }

        @Override public Map<String, String> keys() {
            return KEYS;
        }

        @Override
        public String resolve(String key, String args, Placeholders.PHContext ctx) {
            // The viewer check comes before the try because it needs no reflection; a non-player
            // viewer gives "".
            if (ctx == null || !(ctx.viewer() instanceof ServerPlayer sp)) return "";
            try {
                // Static API call with a null receiver; a player with no team gives "".
                Object team = Teams.getPlayerTeam.invoke(null, sp);
                if (team == null) return "";
                return switch (key == null ? "" : key.toLowerCase(Locale.ROOT)) {
                    case "name" -> String.valueOf(Teams.displayName.invoke(team));
                    case "id" -> String.valueOf(Teams.getId.invoke(team));
                    case "members" -> Integer.toString(((Collection<?>) Teams.getMembers.invoke(team)).size());
                    // Member entries are cast to UUID one by one and turned into names; an entry
                    // of another type throws, and the whole key resolves to "".
                    case "members.list" -> names(sp, (Collection<?>) Teams.getMembers.invoke(team));
                    case "online" -> Integer.toString(((Collection<?>) Teams.getOnline.invoke(team)).size());
                    case "online.list" -> {
                        List<String> n = new ArrayList<>();
                        for (Object p : (Collection<?>) Teams.getOnline.invoke(team)) {
                            // Each online entry is cast to ServerPlayer, and its name is taken
                            // from the object m_36316_ returns.
                            n.add(((ServerPlayer) p).m_36316_().getName());
                        }
                        yield String.join(", ", n);
                    }
                    case "owner" -> name(sp, (UUID) Teams.getOwner.invoke(team));
                    // Only the low 24 bits are kept, so a colour int of 0xFF3366CC formats as
                    // "#3366CC", always six uppercase hex digits.
                    case "color" -> String.format("#%06X", (int) Teams.getColor.invoke(team) & 0xFFFFFF);
                    default -> "";
                };
            } catch (Throwable t) {
                return "";
            }
        }

        /**
         * Joins the names with ", "; an empty member collection gives "".
         */
        private static String names(ServerPlayer sp, Collection<?> uuids) {
            List<String> n = new ArrayList<>();
            for (Object u : uuids) n.add(name(sp, (UUID) u));
            return String.join(", ", n);
        }

        /**
         * Falls back in steps: a null id gives "", a null cache or a cache miss gives the UUID's
         * string form, and otherwise the cached profile name is used.
         */
        private static String name(ServerPlayer sp, UUID id) {
            if (id == null) return "";
            GameProfileCache cache = sp.m_20194_().m_129927_();
            return cache == null ? id.toString()
                    : cache.m_11002_(id).map(GameProfile::getName).orElse(id.toString());
        }
    }
}
