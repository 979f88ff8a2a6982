/*
 * Parses the rest of a command line as one raw string and offers tab completions for the inline
 * markup it may hold: :#ITEM:, :#BLOCK: and :#ENTITY: tags that end with an id and a colon,
 * :grad[...]: gradient wrappers, and {placeholder} tags with |filter suffixes. listSuggestions
 * looks at the text typed so far and finds which marker began last. It then hands a builder,
 * offset to the right position, to the matching branch or helper, so each suggestion replaces only
 * the part being typed. Placeholder and filter names come from Placeholders and
 * PlaceholderFilters, and registry ids are read on each call.
 */
package com.dorsalin.advancedinteractions.commands.args;

import com.dorsalin.advancedinteractions.api.PlaceholderFilters;
import com.dorsalin.advancedinteractions.api.Placeholders;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;

/** A greedy rest-of-line argument that understands {@code {placeholder}} tags. */
public class RichTextArgument implements ArgumentType<String> {

    /**
     * Builds a new instance on every request; the argument holds no state, so this gives the same
     * completions as the argument itself and can be attached as a separate provider for
     * CommandSourceStack commands.
     */
    public static final SuggestionProvider<CommandSourceStack> SUGGEST =
            (ctx, builder) -> new RichTextArgument().listSuggestions(ctx, builder);

    public static RichTextArgument richText() {
        return new RichTextArgument();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String rest = reader.getRemaining();
        // Moving the cursor to the end takes the whole remainder, spaces included, so nothing can
        // be parsed after this argument and it must be the last one in a command.
        reader.setCursor(reader.getTotalLength());
        return rest;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        String rem = builder.getRemaining();
        // right after ':' that waits for an item keyword — offer its whole word in one go
        if (!rem.isEmpty()) {
            char lastCh = rem.charAt(rem.length() - 1);
            // A trailing ':' is read as the start of a new tag: for rem "Hi:" the offset lands on
            // that colon, so picking ":#ITEM:" replaces it. insideIdTag excludes the colon that
            // ends a keyword or an id namespace, which instead falls through to the id branches
            // below.
            if (lastCh == ':' && !insideIdTag(rem)) {
                SuggestionsBuilder b2 = builder.createOffset(builder.getStart() + rem.length() - 1);
                b2.suggest(":#ITEM:");
                b2.suggest(":#BLOCK:");
                b2.suggest(":#ENTITY:");
                b2.suggest(":grad[]:");
                return b2.buildFuture();
            }
            // Just after '{' the prefix is empty, so every built-in name and namespace is offered
            // from the cursor.
            if (lastCh == '{') {
                SuggestionsBuilder b2 = builder.createOffset(builder.getStart() + rem.length());
                suggestPlaceholders(b2, "");
                return b2.buildFuture();
            }
        }
        int lastItem = rem.lastIndexOf(":#ITEM:");
        int lastBlock = rem.lastIndexOf(":#BLOCK:");
        int lastEnt = rem.lastIndexOf(":#ENTITY:");
        int lastGrad = rem.lastIndexOf(":grad[");
        int lastBrace = rem.lastIndexOf('{');
        // lastIndexOf gives -1 for an absent marker, so the largest index is the marker opened
        // most recently, and it alone decides which completions follow; for "{world} :#ITEM:di",
        // lastItem is 8 and lastBrace 0, so item ids are offered.
        int last = Math.max(Math.max(lastItem, lastBlock), Math.max(lastEnt, Math.max(lastGrad, lastBrace)));
        if (last < 0) {
            // plain text so far: offer item tags, gradient wrappers and placeholders
            SuggestionsBuilder b2 = builder.createOffset(builder.getStart() + rem.length());
            b2.suggest(":#ITEM:");
            b2.suggest(":#BLOCK:");
            b2.suggest(":#ENTITY:");
            b2.suggest(":grad[]:");
            b2.suggest("{");
            return b2.buildFuture();
        }
        if (last == lastItem) {
            // Replacement starts just past the keyword and the lowercased id text is the filter,
            // e.g. ":#ITEM:minecraft:st" keeps ids starting with "minecraft:st"; each id gets ':'
            // appended so a pick also closes the tag, and at most 200 are offered.
            int replaceStart = builder.getStart() + lastItem + ":#ITEM:".length();
            String prefix = rem.substring(lastItem + ":#ITEM:".length()).toLowerCase(java.util.Locale.ROOT);
            SuggestionsBuilder b2 = builder.createOffset(replaceStart);
            BuiltInRegistries.f_257033_.m_6566_()
                    .stream().map(Object::toString)
                    .filter(id -> id.startsWith(prefix))
                    .limit(200)
                    .forEach(id -> b2.suggest(id + ":"));
            return b2.buildFuture();
        }
        if (last == lastBlock) {
            // Same scheme as the item branch, over the ids of the registry read below.
            int replaceStart = builder.getStart() + lastBlock + ":#BLOCK:".length();
            String prefix = rem.substring(lastBlock + ":#BLOCK:".length()).toLowerCase(java.util.Locale.ROOT);
            SuggestionsBuilder b2 = builder.createOffset(replaceStart);
            BuiltInRegistries.f_256975_.m_6566_()
                    .stream().map(Object::toString)
                    .filter(id -> id.startsWith(prefix))
                    .limit(200)
                    .forEach(id -> b2.suggest(id + ":"));
            return b2.buildFuture();
        }
        if (last == lastEnt) {
            // Same scheme again for the entity keyword.
            int replaceStart = builder.getStart() + lastEnt + ":#ENTITY:".length();
            String prefix = rem.substring(lastEnt + ":#ENTITY:".length()).toLowerCase(java.util.Locale.ROOT);
            SuggestionsBuilder b2 = builder.createOffset(replaceStart);
            BuiltInRegistries.f_256780_.m_6566_()
                    .stream().map(Object::toString)
                    .filter(id -> id.startsWith(prefix))
                    .limit(200)
                    .forEach(id -> b2.suggest(id + ":"));
            return b2.buildFuture();
        }
        if (last == lastGrad) {
            // :grad[...] — offer the preset names only while the bracket is still open
            int openBracket = rem.indexOf('[', lastGrad);
            int closeBracket = rem.indexOf(']', lastGrad);
            // Only the first ']' after the marker is looked for; with none found the spec is still
            // open and suggestions replace everything typed after '['.
            if (openBracket >= 0 && (closeBracket < 0 || closeBracket > rem.length())) {
                int replaceStart = builder.getStart() + openBracket + 1;
                String specPrefix = rem.substring(openBracket + 1).toLowerCase(java.util.Locale.ROOT);
                SuggestionsBuilder b2 = builder.createOffset(replaceStart);
                suggestGradients(b2, specPrefix);
                return b2.buildFuture();
            }
            // bracket already closed — offer full wrapper examples
            SuggestionsBuilder b2 = builder.createOffset(builder.getStart() + rem.length());
            b2.suggest(":grad[]:");
            b2.suggest(":grad[aqua]");
            b2.suggest(":grad[sunset]");
            b2.suggest(":grad[255,0,255->0,255,255]");
            return b2.buildFuture();
        }
        if (last == lastBrace) {
            int replaceStart = builder.getStart() + lastBrace + 1;
            String after = rem.substring(lastBrace + 1);
            // A '}' after the last '{' means that placeholder is already closed, so no suggestions
            // are given.
            if (after.indexOf('}') >= 0) return builder.buildFuture();
            int bar = after.lastIndexOf('|');
            // After a '|' only filter names are offered, matched against the text past the last
            // bar and placed right after it; "{player|up" filters by "up".
            if (bar >= 0) {
                String fl = after.substring(bar + 1).toLowerCase(java.util.Locale.ROOT);
                SuggestionsBuilder bf = builder.createOffset(replaceStart + bar + 1);
                for (String f : PlaceholderFilters.describe().keySet())
                    if (f.startsWith(fl)) bf.suggest(f);
                return bf.buildFuture();
            }
            String lower = after.toLowerCase(java.util.Locale.ROOT);
            SuggestionsBuilder b2 = builder.createOffset(replaceStart);
            suggestPlaceholders(b2, lower);
            return b2.buildFuture();
        }
        return builder.buildFuture();
    }

    /** True when the trailing ':' ends an item, block or entity keyword, or the namespace typed after one. */
    private static boolean insideIdTag(String rem) {
        // end becomes the index just past the latest item, block or entity keyword, or stays -1 if
        // none appears.
        int end = -1;
        for (String kw : new String[] {":#ITEM:", ":#BLOCK:", ":#ENTITY:"}) {
            int i = rem.lastIndexOf(kw);
            if (i >= 0) end = Math.max(end, i + kw.length());
        }
        if (end < 0) return false;
        String after = rem.substring(end);
        // True when the only ':' after the keyword is the last character, or when nothing follows
        // it (indexOf -1 equals length - 1). For ":#ITEM:minecraft:" the rest is "minecraft:",
        // whose single colon is last, so this returns true.
        return after.indexOf(':') == after.length() - 1;
    }

    /** Named gradient presets plus the inline specs, filtered by what's typed so far. */
    private static void suggestGradients(SuggestionsBuilder builder, String prefix) {
        // Each candidate ends with ']' so a pick closes the spec; an empty prefix matches all ten.
        if ("aqua".startsWith(prefix)) builder.suggest("aqua]");
        if ("sunset".startsWith(prefix)) builder.suggest("sunset]");
        if ("lime".startsWith(prefix)) builder.suggest("lime]");
        if ("pink".startsWith(prefix)) builder.suggest("pink]");
        if ("fire".startsWith(prefix)) builder.suggest("fire]");
        if ("ice".startsWith(prefix)) builder.suggest("ice]");
        if ("purple".startsWith(prefix)) builder.suggest("purple]");
        if ("gold".startsWith(prefix)) builder.suggest("gold]");
        if ("255,0,255->0,255,255".startsWith(prefix)) builder.suggest("255,0,255->0,255,255]");
        if ("r,g,b->r,g,b".startsWith(prefix)) builder.suggest("r,g,b->r,g,b]");
    }

    /** Built-ins plus the dotted path the user has typed so far, filtered along the way. */
    private static void suggestPlaceholders(SuggestionsBuilder builder, String lower) {
        if ("player".startsWith(lower)) builder.suggest("player}");
        if ("server".startsWith(lower)) builder.suggest("server}");
        if ("world".startsWith(lower)) builder.suggest("world}");
        // anything under "namespace." the user typed part of
        int dot = lower.indexOf('.');
        for (String ns : Placeholders.namespaces()) {
            String s = ns + ".";
            if (dot < 0) {
                if (s.startsWith(lower)) builder.suggest(s);
            } else if (lower.startsWith(s)) {
                for (String key : Placeholders.describe(ns).keySet()) {
                    if (key.startsWith("<")) continue; // keys that start with an argument are skipped
                    int arg = key.indexOf(":<");
                    // A key holding ":<" is cut just after its ':' so the user types the argument
                    // next; a plain key gets '}' to close the tag.
                    String full = s + (arg >= 0 ? key.substring(0, arg + 1) : key + "}");
                    if (full.toLowerCase(java.util.Locale.ROOT).startsWith(lower)) builder.suggest(full);
                }
            }
        }
    }
}
