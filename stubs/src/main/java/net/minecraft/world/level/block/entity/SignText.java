// Stand-in for Minecraft 1.20.1 net.minecraft.world.level.block.entity.SignText: plain replacement of the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

/** The four lines of one side of a sign. Immutable: setMessage gives a new SignText, as in the game. */
public class SignText {
    private final Component[] messages;

    /** new SignText(): four empty lines */
    public SignText() {
        this(new Component[] {Component.m_237119_(), Component.m_237119_(), Component.m_237119_(), Component.m_237119_()});
    }

    private SignText(Component[] messages) {
        this.messages = messages;
    }

    /** getMessage(line, filtered): line 0-3 (no chat filter runs here, so filtered and raw are the same) */
    public Component m_277138_(int line, boolean filtered) {
        return messages[line];
    }

    /** setMessage(line, text): a copy with that line replaced */
    public SignText setMessage(int line, Component text) {
        Component[] copy = messages.clone();
        copy[line] = text;
        return new SignText(copy);
    }
}
