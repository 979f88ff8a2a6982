package com.dorsalin.advancedinteractions.api.datasource;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Everything a {@link DataSource} needs to resolve a value: the link
 * context (level, block pos, link name, hologram, viewing player).
 */
public record LinkContext(
        ServerLevel level,
        BlockPos pos,
        String linkName,
        UUID hologramId,
        ServerPlayer viewer) {

    /** The blockstate at the source position (for properties, id). */
    public BlockState state() {
        return level.m_8055_(pos);
    }

    /** The source block entity, or null (for NBT fields, titles, …). */
    public BlockEntity blockEntity() {
        return level.m_7702_(pos);
    }
}
