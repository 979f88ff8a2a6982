// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.Block: plain replacement of the members this mod calls.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** A kind of block. Its states are made on demand and shared, one per combination of property values. */
public class Block {
    private final boolean solid;
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new ConcurrentHashMap<>();
    private final BlockState defaultState;

    /** host-side: a block that is solid or not, with the given properties (each starts at its first value) */
    public Block(boolean solid, Property<?>... properties) {
        this.solid = solid;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().get(0));
        this.defaultState = stateFor(values);
    }

    /** defaultBlockState() */
    public BlockState m_49966_() {
        return defaultState;
    }

    /** getName(): the block's English name, made from its registry id ("oak_door" gives "Oak Door") */
    public MutableComponent m_49954_() {
        return Component.m_237113_(Item.englishName(BuiltInRegistries.f_256975_.m_7981_(this)));
    }

    /** asItem(): the item registered under the block's id, or air */
    public Item m_5456_() {
        return BuiltInRegistries.f_257033_.m_7745_(BuiltInRegistries.f_256975_.m_7981_(this));
    }

    /** host-side: whether the block's states are solid (BlockState.isSolid) */
    public boolean isSolid() {
        return solid;
    }

    /** host-side: the shared state with these property values (used by BlockState.setValue) */
    public BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, v));
    }

    /** newBlockEntity(pos, state): the block entity a placed block of this kind gets, or null (none by default) */
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    /** getSignal(state): the redstone power this block gives its neighbours (none by default) */
    public int getSignal(BlockState state) {
        return 0;
    }

    /** toString(): "Block{minecraft:stone}" as in the game */
    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.f_256975_.m_7981_(this) + "}";
    }
}
