// Stand-in for Forge 1.20.1 net.minecraftforge.common.capabilities.ForgeCapabilities: plain replacement of the members this mod calls.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.items.IItemHandler;

/** Forge's built-in capabilities. */
public final class ForgeCapabilities {
    /** ITEM_HANDLER: the item slots of a container block entity */
    public static final Capability<IItemHandler> ITEM_HANDLER = new Capability<>("IItemHandler");

    private ForgeCapabilities() {
    }
}
