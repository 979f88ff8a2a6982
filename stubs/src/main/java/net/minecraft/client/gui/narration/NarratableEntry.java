// Stand-in for Minecraft 1.20.1 net.minecraft.client.gui.narration.NarratableEntry: plain replacement of the members this mod calls.
package net.minecraft.client.gui.narration;

/** Something the screen narrator can read out (narration is not done headless; no members needed). */
public interface NarratableEntry {
}
