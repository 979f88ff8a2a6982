// Stand-in for Minecraft 1.20.1 net.minecraft.commands.arguments.ResourceLocationArgument: plain replacement of the members this mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

/** The id() argument: a resource location such as minecraft:stone or stone. */
public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    /** argument.id.invalid */
    public static final SimpleCommandExceptionType ERROR_INVALID = new SimpleCommandExceptionType(
            new LiteralMessage("Invalid ID"));

    /** id() */
    public static ResourceLocationArgument m_106984_() {
        return new ResourceLocationArgument();
    }

    /** getId(context, name) */
    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    /** parse: the chars allowed in an id (0-9 a-z _ : / . -), then checked as an id */
    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isAllowed(reader.peek())) {
            reader.skip();
        }
        ResourceLocation id = ResourceLocation.m_135820_(reader.getString().substring(start, reader.getCursor()));
        if (id == null) {
            reader.setCursor(start);
            throw ERROR_INVALID.createWithContext(reader);
        }
        return id;
    }

    private static boolean isAllowed(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }
}
