// Stand-in for Minecraft 1.20.1 net.minecraft.world.item.ItemDisplayContext: plain replacement of the members this mod calls.
package net.minecraft.world.item;

/** How an item is being drawn. */
public enum ItemDisplayContext {
    /** as an icon in a GUI */
    GUI
}
