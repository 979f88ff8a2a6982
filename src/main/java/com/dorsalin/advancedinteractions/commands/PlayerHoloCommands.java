/*
 * Builds the /myholo command tree through which a player creates, lists, edits, moves, links,
 * unlinks and deletes holograms they own. Every subcommand on an existing hologram goes through
 * withOwned, which searches all stored holograms by alias and runs the action only on one
 * PlayerEditing lets this player edit. Creation runs a fixed chain of checks (feature switch, name
 * pattern, blocked words, count limit, template allow-list, placement, alias uniqueness) before
 * anything is stored. Create, move, unlink and delete write to HologramSavedData and then push a
 * full resync to clients, while failures send a red chat message and return 0.
 */
package com.dorsalin.advancedinteractions.commands;

import com.dorsalin.advancedinteractions.api.Ownership;
import com.dorsalin.advancedinteractions.config.AIConfig;
import com.dorsalin.advancedinteractions.data.HologramSavedData;
import com.dorsalin.advancedinteractions.editor.EditorService;
import com.dorsalin.advancedinteractions.editor.PlayerContent;
import com.dorsalin.advancedinteractions.editor.PlayerEditing;
import com.dorsalin.advancedinteractions.hologram.HologramDef;
import com.dorsalin.advancedinteractions.interaction.ActionLog;
import com.dorsalin.advancedinteractions.interaction.LinkPicker;
import com.dorsalin.advancedinteractions.network.c2s.C2S_RequestSync;
import com.dorsalin.advancedinteractions.panel.TextWidget;
import com.dorsalin.advancedinteractions.templates.TemplateManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Commands that let players manage their own holograms; ownership and limits
 * are checked here.
 */
public final class PlayerHoloCommands {
    private PlayerHoloCommands() {}

    /**
     * The whole name must match: 1 to 32 characters from letters, digits, underscore, dot, hyphen
     * and plus, so "my.holo+1" passes and "holo!" fails.
     */
    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_.\\-+]{1,32}");

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every subcommand that targets an existing hologram reads its word argument as "name",
        // which withOwned depends on; create passes null as the template when the second word is
        // left out.
        dispatcher.register(Commands.m_82127_("myholo")
                .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .executes(ctx -> create(ctx, null))
                                .then(Commands.m_82129_("template",
                                        StringArgumentType.word()).suggests(templates())
                                        .executes(ctx -> create(ctx,
                                                StringArgumentType.getString(ctx, "template"))))))
                .then(Commands.m_82127_("list").executes(PlayerHoloCommands::list))
                .then(Commands.m_82127_("edit")
                        .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(mine())
                                .executes(ctx -> withOwned(ctx, (p, loc) -> {
                                    // The level comes from the lookup, not from the player,
                                    // because the search spans all stored levels.
                                    EditorService.open(p, loc.def(), loc.level());
                                    return 1;
                                }))))
                .then(Commands.m_82127_("move")
                        .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(mine())
                                .executes(ctx -> withOwned(ctx, PlayerHoloCommands::moveHere))))
                .then(Commands.m_82127_("link")
                        .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(mine())
                                .then(Commands.m_82129_("link", StringArgumentType.word())
                                        .executes(ctx -> withOwned(ctx, (p, loc) -> {
                                            String link = StringArgumentType.getString(ctx, "link");
                                            // Link names are stricter than hologram names: no dot
                                            // or plus.
                                            if (!link.matches("[A-Za-z0-9_\\-]{1,32}")) {
                                                fail(p, "Link names use letters, numbers, _ and -."); return 0;
                                            }
                                            LinkPicker.start(p, loc.def(), link); return 1;
                                        })))))
                .then(Commands.m_82127_("unlink")
                        .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(mine())
                                .then(Commands.m_82129_("link", StringArgumentType.word())
                                        .executes(ctx -> withOwned(ctx, (p, loc) -> {
                                            String link = StringArgumentType.getString(ctx, "link");
                                            // removeIf drops every link whose name matches
                                            // ignoring case, so "door" also removes "DOOR"; false
                                            // means none matched.
                                            if (!loc.def().links.removeIf(l -> l.name().equalsIgnoreCase(link))) {
                                                fail(p, "No link named '" + link + "'."); return 0;
                                            }
                                            loc.data().m_77762_();
                                            C2S_RequestSync.serverPushAll(p.m_20194_());
                                            p.m_213846_(Component.m_237113_("Removed link '" + link + "'.")
                                                    .m_130940_(ChatFormatting.GREEN)); return 1;
                                        })))))
                .then(Commands.m_82127_("delete")
                        .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(mine())
                                .executes(ctx -> withOwned(ctx, (p, loc) -> {
                                    // Removal goes by id, so only the hologram found by withOwned
                                    // is deleted even if another shares its alias.
                                    loc.data().remove(loc.def().id);
                                    loc.data().m_77762_();
                                    C2S_RequestSync.serverPushAll(p.m_20194_());
                                    ActionLog.log(p, loc.def(), "", "myholo delete", "ok");
                                    p.m_213846_(Component.m_237113_(
                                                    "Deleted '" + loc.def().alias + "'.")
                                            .m_130940_(ChatFormatting.GREEN)); return 1;
                                })))));
    }

    /**
     * Callback given the player and the located hologram; its int result becomes the command
     * result.
     */
    private interface OwnedAction { int run(ServerPlayer p, HologramSavedData.Located loc); }

    /** Resolve a name the player may edit (case-insensitive), then run. */
    private static int withOwned(CommandContext<CommandSourceStack> ctx, OwnedAction action) {
        // Sources that are not players get null here, and the command returns 0 without a message.
        ServerPlayer p = ctx.getSource().m_230896_();
        if (p == null) return 0;
        if (!PlayerEditing.enabled()) {
            fail(p, "Player holograms are turned off on this server."); return 0;
        }
        String name = StringArgumentType.getString(ctx, "name");
        // The first alias match, ignoring case, that the player may edit wins; matches the player
        // may not edit are skipped, not reported.
        for (HologramSavedData.Located loc : HologramSavedData.allEverywhere(p.m_20194_())) {
            HologramDef d = loc.def();
            if (d.alias != null && d.alias.equalsIgnoreCase(name)
                    && PlayerEditing.mayEdit(p, d)) return action.run(p, loc);
        }
        // lockedNamed only changes the wording, telling an owner that staff locked their hologram
        // rather than that it does not exist.
        fail(p, "You don't have a hologram named '" + name + "'"
                + (lockedNamed(p, name) ? " that you can edit (staff locked it)." : ".")  );
        return 0;
    }

    /** Did the player name their own staff-locked hologram? */
    private static boolean lockedNamed(ServerPlayer p, String name) {
        // True only for a hologram with this alias that the player owns and that is locked.
        for (HologramSavedData.Located loc : HologramSavedData.allEverywhere(p.m_20194_())) {
            HologramDef d = loc.def();
            if (d.alias != null && d.alias.equalsIgnoreCase(name)
                    && p.m_20148_().equals(d.owner) && d.locked) return true;
        }
        return false;
    }

    private static int create(CommandContext<CommandSourceStack> ctx, String template) {
        ServerPlayer p = ctx.getSource().m_230896_();
        if (p == null) return 0;
        if (!PlayerEditing.enabled()) {
            fail(p, "Player holograms are turned off on this server."); return 0;
        }
        String name = StringArgumentType.getString(ctx, "name");
        if (!NAME.matcher(name).matches()) {
            fail(p, "Names may use letters, numbers, _ - . + (max 32)."); return 0;
        }
        if (AIConfig.blockedWord(name) != null) { fail(p, "That name isn't allowed."); return 0; }

        // Defaults to 3; the check is >=, so a player already owning 3 cannot make a fourth.
        int max = AIConfig.get(AIConfig.PLAYER_MAX_HOLOGRAMS, 3).intValue();
        if (PlayerEditing.owned(p.m_20194_(), p.m_20148_()) >= max) {
            fail(p, "You already have " + max + " hologram(s). Delete one first."); return 0;
        }
        // The template must appear exactly, case-sensitively, in the configured player template
        // list.
        if (template != null && !AIConfig.get(AIConfig.PLAYER_TEMPLATES, List.<String>of())
                .contains(template)) {
            fail(p, "That template isn't available to players."); return 0;
        }

        // Place it in front of the player.
        ServerLevel lvl = p.m_284548_();
        // The spot in front of the player is checked as a block position; a non-null string is the
        // reason shown to the player.
        Vec3 at = EditorService.inFrontOf(p);
        String why = Ownership.placeProblem(p, lvl, BlockPos.m_274446_(at));
        if (why != null) { fail(p, why); return 0; }

        HologramSavedData data = HologramSavedData.get(lvl);
        // Uniqueness is checked only against this level's data.
        if (data.isAliasTaken(name, null)) {
            fail(p, "That name is taken here; pick another."); return 0;
        }

        HologramDef def = new HologramDef();
        def.alias = name;
        def.owner = p.m_20148_();
        def.x = at.f_82479_; def.y = at.f_82480_; def.z = at.f_82481_;
        def.dim = lvl.m_46472_();
        def.rows = 6; def.cols = 10;
        // Range is the smaller of 32 and the configured maximum view distance, e.g. 24 if that
        // maximum is 24.
        def.range = Math.min(32, AIConfig.maxViewDistance());

        if (template != null) {
            // A snapshot is built into a new def; other templates are applied onto this one.
            if (TemplateManager.isSnapshot(template)) {
                // A snapshot yields a new def, so the owner must be set again on it.
                TemplateManager.Built built = TemplateManager.buildFromSnapshot(def, template);
                if (built.error() != null) { fail(p, built.error()); return 0; }
                def = built.def();
                def.owner = p.m_20148_();
            } else {
                // Other templates fill the existing def and its widget list in place; a non-null
                // string is an error.
                String err = TemplateManager.apply(def, def.widgets, template);
                if (err != null) { fail(p, err); return 0; }
            }
            // A template with a console action is refused outright.
            if (TemplateManager.hasConsoleAction(template)) {
                fail(p, "That template can't be used by players."); return 0; }
            // Then strip whatever player holograms can't use.
            int[] removed = new int[] {0};
            // The removed count comes back through the one-element array; the owner is set again
            // on the returned def.
            def = PlayerContent.clean(def, removed);
            def.owner = p.m_20148_();
            if (removed[0] > 0) {
                p.m_213846_(Component.m_237113_(removed[0] + " part(s) of that template"
                        + " were left out: player holograms can't use them.")
                        .m_130940_(ChatFormatting.YELLOW));
            }
        } else {
            // Without a template a centred bold title is added, 80 wide for the default 10
            // columns.
            TextWidget title = new TextWidget("title", def.cols * 8.0, 8, "&l" + name);
            title.setAlign("center"); def.widgets.add(title);
        }

        // The def is stored before the resync so clients receive it before the editor opens.
        data.put(def);
        data.m_77762_();
        C2S_RequestSync.serverPushAll(p.m_20194_());
        ActionLog.log(p, def, "", "myholo create" + (template == null ? "" : " " + template), "ok");
        p.m_213846_(Component.m_237113_("Created '" + name + "'. Opening the editor...")
                .m_130940_(ChatFormatting.GREEN));
        EditorService.open(p, def, lvl);   // straight into editing; they're standing in front of it
        return 1;
    }

    private static int moveHere(ServerPlayer p, HologramSavedData.Located loc) {
        Vec3 at = EditorService.inFrontOf(p);
        // Moves across dimensions are refused; the target spot is computed in the player's current
        // level.
        if (!p.m_284548_().m_46472_().equals(loc.level().m_46472_())) {
            fail(p, "Move it from the same dimension."); return 0; }
        String why = Ownership.placeProblem(p, p.m_284548_(), BlockPos.m_274446_(at));
        if (why != null) { fail(p, why); return 0; }

        HologramDef d = loc.def();
        // Defaults to 6 blocks; each link must stay within it plus 0.5, so a target 6.4 from a
        // linked block passes and 6.6 fails.
        double maxLink = AIConfig.get(AIConfig.PLAYER_MAX_LINK_DISTANCE, 6.0).doubleValue();
        for (HologramDef.BlockLink l : d.links) {
            // Distance is the square root of the squared distance from the linked block position
            // to the new point.
            if (Math.sqrt(l.pos().m_203198_(at.f_82479_, at.f_82480_, at.f_82481_)) > maxLink + 0.5) {
                fail(p, "That's too far from its linked block '" + l.name() + "'."); return 0;
            }
        }
        // The position changes only after every check has passed, so a refusal leaves the hologram
        // where it was.
        d.x = at.f_82479_; d.y = at.f_82480_; d.z = at.f_82481_;
        loc.data().m_77762_();
        C2S_RequestSync.serverPushAll(p.m_20194_());
        p.m_213846_(Component.m_237113_("Moved '" + d.alias + "'.").m_130940_(ChatFormatting.GREEN));
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = ctx.getSource().m_230896_();
        if (p == null) return 0;
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (HologramSavedData.Located loc : HologramSavedData.allEverywhere(p.m_20194_())) {
            HologramDef d = loc.def();
            // Only holograms owned by the player count, including those staff locked or hid.
            if (!p.m_20148_().equals(d.owner)) continue;
            n++;
            // Coordinates are shown rounded to whole numbers.
            sb.append("\n - ").append(d.alias).append(String.format(" (%.0f %.0f %.0f)",
                    d.x, d.y, d.z));
            if (d.locked) sb.append(" [locked by staff]");
            if (d.hidden) sb.append(" [hidden by staff]");
        }
        // Shows the count against the configured maximum, defaulting to 3.
        p.m_213846_(Component.m_237113_("Your holograms (" + n + "/"
                + AIConfig.get(AIConfig.PLAYER_MAX_HOLOGRAMS, 3) + "):"
                + (n == 0 ? " none. Create one with /myholo create <name>" : sb.toString())));
        // The command result is the number of holograms listed, 0 when there are none.
        return n;
    }

    /** Tab-completes the player's OWN hologram names. */
    private static SuggestionProvider<CommandSourceStack> mine() {
        return (context, builder) -> {
            ServerPlayer p = context.getSource().m_230896_();
            if (p != null) {
                for (HologramSavedData.Located loc : HologramSavedData.allEverywhere(p.m_20194_())) {
                    // All owned aliases are offered, including staff-locked ones that withOwned
                    // may still reject.
                    if (p.m_20148_().equals(loc.def().owner) && loc.def().alias != null) {
                        builder.suggest(loc.def().alias);
                    }
                }
            }
            return builder.buildFuture();
        };
    }

    private static SuggestionProvider<CommandSourceStack> templates() {
        return (context, builder) -> {
            // Suggestions come straight from the configured list, the same list create checks
            // against.
            for (String t : AIConfig.get(AIConfig.PLAYER_TEMPLATES, List.<String>of())) {
                builder.suggest(t);
            }
            return builder.buildFuture();
        };
    }

    /**
     * Every failure message in this command set is sent in red.
     */
    private static void fail(ServerPlayer p, String msg) {
        p.m_213846_(Component.m_237113_(msg).m_130940_(ChatFormatting.RED));
    }
}
