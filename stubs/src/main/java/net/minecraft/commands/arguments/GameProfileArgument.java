// Stand-in for Minecraft 1.20.1 net.minecraft.commands.arguments.GameProfileArgument: plain replacement of the members this mod calls.
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/**
 * The gameProfile() argument: a player selector (@s @p @r @a, not @e) or a player name; a name is looked up among
 * the online players, then in the server's profile cache.
 */
public class GameProfileArgument implements ArgumentType<GameProfileArgument.Result> {
    /** argument.player.unknown */
    public static final SimpleCommandExceptionType ERROR_UNKNOWN_PLAYER = new SimpleCommandExceptionType(
            new LiteralMessage("That player does not exist"));

    /** The profiles a parsed argument stands for, worked out for the source that runs the command. */
    @FunctionalInterface
    public interface Result {
        /** getNames(source) */
        Collection<GameProfile> getNames(CommandSourceStack source) throws CommandSyntaxException;
    }

    private GameProfileArgument() {
    }

    /** gameProfile() */
    public static GameProfileArgument m_94584_() {
        return new GameProfileArgument();
    }

    /** getGameProfiles(context, name) */
    public static Collection<GameProfile> m_94590_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, Result.class).getNames(context.getSource());
    }

    /** parse: a selector, or a name up to the next space */
    @Override
    public Result parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            int start = reader.getCursor();
            EntityArgument.Selector selector = EntityArgument.parseSelector(reader);
            if (selector.kind() == 'e') {
                reader.setCursor(start);
                throw EntityArgument.ERROR_ONLY_PLAYERS_ALLOWED.createWithContext(reader);
            }
            return source -> {
                List<GameProfile> profiles = new ArrayList<>();
                for (ServerPlayer player : selector.findPlayers(source)) {
                    profiles.add(player.m_36316_());
                }
                if (profiles.isEmpty()) {
                    throw EntityArgument.NO_PLAYERS_FOUND.create();
                }
                return profiles;
            };
        }
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String name = reader.getString().substring(start, reader.getCursor());
        return source -> {
            ServerPlayer online = source.m_81377_().m_6846_().m_11255_(name);
            if (online != null) {
                return List.of(online.m_36316_());
            }
            return List.of(source.m_81377_().m_129927_().m_10996_(name).orElseThrow(ERROR_UNKNOWN_PLAYER::create));
        };
    }

    /** listSuggestions: online player names and the selectors */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return EntityArgument.suggestPlayers(context, builder, List.of("@a", "@p", "@r", "@s"));
    }
}
