package com.dorsalin.advancedinteractions.api;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Read-only view of a hologram handed to action handlers by
 * ActionRegistry.execute.
 */
public interface IHologramView {
    UUID id();
    ResourceKey<Level> dimension();
    double x();
    double y();
    double z();
    BlockPos anchorBlock();
}
