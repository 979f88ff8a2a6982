// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.state.BlockState: plain replacement of the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A block with a value for each of its properties. States are shared: the block hands out one instance per
 * combination of values, so states compare with == as in the game.
 */
public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** host-side: used by {@link Block} only, which keeps one state per combination of values */
    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    /** getBlock() */
    public Block m_60734_() {
        return block;
    }

    /** isAir() */
    public boolean m_60795_() {
        return block instanceof AirBlock;
    }

    /** isSolid(): whether the block is a solid one (for standing on and for blocking a space) */
    public boolean m_280555_() {
        return block.isSolid();
    }

    /** hasProperty(property) */
    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    /** getValue(property); throws IllegalArgumentException if the block has no such property, as the game does */
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        @SuppressWarnings("unchecked")
        T t = (T) v;
        return t;
    }

    /** setValue(property, value): the state with that value; throws IllegalArgumentException for a foreign property or value */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.stateFor(next);
    }

    /** toString(): "Block{minecraft:oak_door}[open=true]" as in the game */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(block.toString());
        if (!values.isEmpty()) {
            sb.append('[');
            values.forEach((p, v) -> sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(p.getName()).append('=').append(v));
            sb.append(']');
        }
        return sb.toString();
    }
}
