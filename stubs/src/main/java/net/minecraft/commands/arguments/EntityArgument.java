// Stand-in for Minecraft 1.20.1 net.minecraft.commands.arguments.EntityArgument: plain replacement of the members this mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * The player() argument: a player name, a UUID, or the selectors @s (self), @p (nearest) and @r (random);
 * @a and @e are refused because it takes one player. Selector options in [...] are not read.
 */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    /** argument.player.toomany */
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER = new SimpleCommandExceptionType(
            new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    /** argument.entity.notfound.player */
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(
            new LiteralMessage("No player was found"));
    /** argument.entity.invalid */
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID = new SimpleCommandExceptionType(
            new LiteralMessage("Invalid name or UUID"));
    /** argument.entity.selector.missing */
    public static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE = new SimpleCommandExceptionType(
            new LiteralMessage("Missing selector type"));
    /** argument.entity.selector.unknown(type) */
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE = new DynamicCommandExceptionType(
            type -> new LiteralMessage("Unknown selector type '" + type + "'"));
    /** argument.entity.selector.not_allowed: only players may be selected */
    public static final SimpleCommandExceptionType ERROR_ONLY_PLAYERS_ALLOWED = new SimpleCommandExceptionType(
            new LiteralMessage("Only players may be affected by this command, but the provided selector includes entities"));

    /**
     * A parsed player selector: kind 's', 'p', 'r', 'a' or 'e', or a name or UUID (kind 0).
     */
    public record Selector(char kind, String name, UUID uuid) {
        /** the online players it stands for, nearest first for @p */
        List<ServerPlayer> findPlayers(CommandSourceStack source) {
            List<ServerPlayer> all = source.m_81377_().m_6846_().m_11314_();
            List<ServerPlayer> found = new ArrayList<>();
            switch (kind) {
                case 's' -> {
                    if (source.m_230896_() != null) {
                        found.add(source.m_230896_());
                    }
                }
                case 'p' -> {
                    Vec3 at = source.m_81371_();
                    all.stream().min(Comparator.comparingDouble(p -> p.m_20275_(at.f_82479_, at.f_82480_, at.f_82481_)))
                            .ifPresent(found::add);
                }
                case 'r' -> {
                    if (!all.isEmpty()) {
                        found.add(all.get(ThreadLocalRandom.current().nextInt(all.size())));
                    }
                }
                case 'a', 'e' -> found.addAll(all);
                default -> {
                    ServerPlayer player = uuid != null ? source.m_81377_().m_6846_().m_11259_(uuid)
                            : source.m_81377_().m_6846_().m_11255_(name);
                    if (player != null) {
                        found.add(player);
                    }
                }
            }
            return found;
        }
    }

    private EntityArgument() {
    }

    /** player(): one player */
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    /** getPlayer(context, name): the one player the argument selects */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        // Unlike the game, no permission check is made here. The game refuses a selector at this
        // point to a source below permission level 2, with its selectors-not-allowed error. This
        // stub lets any source use @s, @p and @r.
        List<ServerPlayer> players = context.getArgument(name, Selector.class).findPlayers(context.getSource());
        if (players.isEmpty()) {
            throw NO_PLAYERS_FOUND.create();
        }
        return players.get(0);
    }

    /** parse: one player */
    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Selector selector = parseSelector(reader);
        if (selector.kind() == 'a' || selector.kind() == 'e') {
            reader.setCursor(start);
            throw ERROR_NOT_SINGLE_PLAYER.createWithContext(reader);
        }
        return selector;
    }

    /** reads a selector (@s @p @r @a @e) or a player name or UUID */
    static Selector parseSelector(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) {
                throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
            }
            int at = reader.getCursor();
            char kind = reader.read();
            if ("sprae".indexOf(kind) < 0) {
                reader.setCursor(at);
                throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + kind);
            }
            return new Selector(kind, null, null);
        }
        int start = reader.getCursor();
        String text = reader.readString();
        try {
            // In this stub a UUID is accepted and looked up among online players. In the game a
            // UUID marks the selector as including entities, so a player argument refuses it at
            // parse with ERROR_ONLY_PLAYERS_ALLOWED.
            return new Selector((char) 0, null, UUID.fromString(text));
        } catch (IllegalArgumentException e) {
            if (text.isEmpty() || text.length() > 16) {
                reader.setCursor(start);
                throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
            }
            return new Selector((char) 0, text, null);
        }
    }

    /** listSuggestions: online player names and the selectors */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return suggestPlayers(context, builder, List.of("@p", "@r", "@s"));
    }

    static <S> CompletableFuture<Suggestions> suggestPlayers(CommandContext<S> context, SuggestionsBuilder builder,
                                                              List<String> selectors) {
        List<String> names = new ArrayList<>(selectors);
        if (context.getSource() instanceof CommandSourceStack source) {
            for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
                names.add(player.m_36316_().getName());
            }
        }
        for (String name : names) {
            if (name.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                builder.suggest(name);
            }
        }
        return builder.buildFuture();
    }
}
