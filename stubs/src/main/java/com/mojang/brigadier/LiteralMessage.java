// Stand-in for brigadier com.mojang.brigadier.LiteralMessage: plain replacement of the members this mod's host calls.
package com.mojang.brigadier;

/** A message holding a fixed string. */
public class LiteralMessage implements Message {
    private final String string;

    /** LiteralMessage(string) */
    public LiteralMessage(String string) {
        this.string = string;
    }

    /** getString */
    @Override
    public String getString() {
        return string;
    }
}
