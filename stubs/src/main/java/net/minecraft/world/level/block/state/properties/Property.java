// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.properties.Property: plain replacement of the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block-state property with a fixed list of values (the first is a block's default). */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    /** new Property(name, values) */
    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    /** getName() */
    public String getName() {
        return name;
    }

    /** getPossibleValues() */
    public List<T> getPossibleValues() {
        return values;
    }

    /** toString(): name and values, for host printouts */
    @Override
    public String toString() {
        return name + values;
    }
}
