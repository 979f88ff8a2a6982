// Stand-in for Minecraft 1.20.1 net.minecraft.network.chat.Component: plain replacement of the members this mod calls.
package net.minecraft.network.chat;

/** A piece of chat text with a style and child components ("siblings"). */
public interface Component {
    /** literal(text): a new plain-text component */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** empty(): a new component without text */
    static MutableComponent m_237119_() {
        return new MutableComponent("");
    }

    /** getString(): the plain text of this component and its siblings, without style */
    String getString();

    /** host-side: the text with its styles written as legacy {@code §} codes, for printouts and drawing */
    default String toLegacyString() {
        return getString();
    }
}
