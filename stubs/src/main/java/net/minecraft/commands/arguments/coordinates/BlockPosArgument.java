// Stand-in for Minecraft 1.20.1 net.minecraft.commands.arguments.coordinates.BlockPosArgument: plain replacement of the members this mod calls.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * The blockPos() argument: three coordinates, each absolute (an integer) or relative to the source's position
 * (~ or ~offset). Local coordinates (^) are not read.
 */
public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    /** argument.pos.unloaded */
    public static final SimpleCommandExceptionType ERROR_NOT_LOADED = new SimpleCommandExceptionType(
            new LiteralMessage("That position is not loaded"));
    /** argument.pos.outofworld */
    public static final SimpleCommandExceptionType ERROR_OUT_OF_WORLD = new SimpleCommandExceptionType(
            new LiteralMessage("That position is out of this world!"));
    /** argument.pos3d.incomplete */
    public static final SimpleCommandExceptionType ERROR_NOT_COMPLETE = new SimpleCommandExceptionType(
            new LiteralMessage("Incomplete (expected 3 coordinates)"));
    /** argument.pos.missing.int */
    public static final SimpleCommandExceptionType ERROR_EXPECTED_INT = new SimpleCommandExceptionType(
            new LiteralMessage("Expected a block position"));

    /** One coordinate: a value, or an offset from the source's position when relative. */
    public record Coordinate(boolean relative, double value) {
        double get(double origin) {
            return relative ? value + origin : value;
        }
    }

    /** Three parsed coordinates. */
    public record Coordinates(Coordinate x, Coordinate y, Coordinate z) {
        /** the block position for the source */
        BlockPos getBlockPos(CommandSourceStack source) {
            Vec3 at = source.m_81371_();
            return BlockPos.m_274561_(x.get(at.f_82479_), y.get(at.f_82480_), z.get(at.f_82481_));
        }
    }

    /** blockPos() */
    public static BlockPosArgument m_118239_() {
        return new BlockPosArgument();
    }

    /** getLoadedBlockPos(context, name): the position, which must be loaded and inside the world */
    public static BlockPos m_118242_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        ServerLevel level = context.getSource().m_81372_();
        BlockPos pos = context.getArgument(name, Coordinates.class).getBlockPos(context.getSource());
        if (!level.m_46749_(pos)) {
            throw ERROR_NOT_LOADED.create();
        }
        // The horizontal test differs from the game at the lower edge. The game accepts x or z
        // equal to -30000000, since its bounds run from -30000000 inclusive to 30000000 exclusive,
        // while Math.abs here refuses that value. The vertical test matches the game.
        boolean inWorld = pos.m_123342_() >= level.m_141937_() && pos.m_123342_() < level.m_151558_()
                && Math.abs(pos.m_123341_()) < 30000000 && Math.abs(pos.m_123343_()) < 30000000;
        if (!inWorld) {
            throw ERROR_OUT_OF_WORLD.create();
        }
        return pos;
    }

    /** parse: "x y z" */
    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Coordinate x = readCoordinate(reader);
        expectSpace(reader, start);
        Coordinate y = readCoordinate(reader);
        expectSpace(reader, start);
        Coordinate z = readCoordinate(reader);
        return new Coordinates(x, y, z);
    }

    private static void expectSpace(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw ERROR_NOT_COMPLETE.createWithContext(reader);
        }
        reader.skip();
    }

    private static Coordinate readCoordinate(StringReader reader) throws CommandSyntaxException {
        // A '^' is refused here with ERROR_EXPECTED_INT, where the game would parse local
        // coordinates instead.
        if (!reader.canRead() || reader.peek() == '^') {
            throw ERROR_EXPECTED_INT.createWithContext(reader);
        }
        if (reader.peek() == '~') {
            reader.skip();
            double offset = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0.0;
            return new Coordinate(true, offset);
        }
        return new Coordinate(false, reader.readInt());
    }
}
