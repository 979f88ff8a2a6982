// Stand-in for brigadier com.mojang.brigadier.arguments.DoubleArgumentType: plain replacement of the members this mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A double argument within [minimum, maximum]. */
public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    /** doubleArg(): any double */
    public static DoubleArgumentType doubleArg() {
        return new DoubleArgumentType(-Double.MAX_VALUE, Double.MAX_VALUE);
    }

    /** doubleArg(min, max) */
    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    /** getDouble(context, name) */
    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    /** parse: a double, failing outside the bounds */
    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double result = reader.readDouble();
        if (result < minimum) {
            reader.setCursor(start);
            throw BuiltInExceptions.DOUBLE_TOO_LOW.createWithContext(reader, result, minimum);
        }
        if (result > maximum) {
            reader.setCursor(start);
            throw BuiltInExceptions.DOUBLE_TOO_HIGH.createWithContext(reader, result, maximum);
        }
        return result;
    }
}
