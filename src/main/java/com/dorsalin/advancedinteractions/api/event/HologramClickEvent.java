/*
 * Describes one player click on a hologram element: the player, hologram and element, the click
 * kind, an optional linked block and dimension, and read-only variables. Listeners reached through
 * HologramEvents.fireClick may rewrite the action id, set a message or cancel; these three are the
 * only mutable fields, and both string setters turn null into an empty string.
 */
package com.dorsalin.advancedinteractions.api.event;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class HologramClickEvent {
    private final ServerPlayer player;
    private final UUID hologramId;
    private final String hologramName;
    private final String elementId;
    private final ClickType clickType;
    private final ResourceKey<Level> linkedDim;
    private final BlockPos linkedBlock;
    private final Map<String, String> variables;
    private String actionId;

    public enum ClickType { PRIMARY, LEFT, SHIFT }

    private String message = "";
    /**
     * fireClick keeps calling every listener and the platform post even after one sets this, so
     * each later reader must check it.
     */
    private boolean canceled = false;

    public HologramClickEvent(ServerPlayer player, UUID hologramId, String hologramName, String elementId, ClickType clickType, String actionId, ResourceKey<Level> linkedDim, BlockPos linkedBlock, Map<String, String> variables) {
        this.player = player;
        this.hologramId = hologramId;
        this.hologramName = hologramName;
        this.elementId = elementId;
        this.clickType = clickType;
        // Starts as an empty string when none is given, and setActionId keeps that rule.
        this.actionId = actionId == null ? "" : actionId;
        this.linkedDim = linkedDim;
        this.linkedBlock = linkedBlock;
        // Null becomes an empty immutable map; otherwise this is a read-only view of the caller's
        // map, which still reflects later changes to it.
        this.variables = variables == null ? Map.of() : Collections.unmodifiableMap(variables);
    }

    public ServerPlayer getPlayer() { return player; }
    public UUID getHologramId() { return hologramId; }
    public String getHologramName() { return hologramName; }
    public String getElementId() { return elementId; }
    public ClickType getClickType() { return clickType; }
    public String getActionId() { return actionId; }
    public void setActionId(String actionId) { this.actionId = actionId == null ? "" : actionId; }
    public BlockPos getLinkedBlock() { return linkedBlock; }
    public ResourceKey<Level> getLinkedDimension() { return linkedDim; }
    public Map<String, String> getVariables() { return variables; }
    
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message == null ? "" : message; }
    
    public boolean isCanceled() { return canceled; }
    public void setCanceled(boolean canceled) { this.canceled = canceled; }
}
