// Stand-in for brigadier com.mojang.brigadier.Message: plain replacement of the members this mod's host calls.
package com.mojang.brigadier;

/** A piece of text used as an error message. */
public interface Message {
    /** getString: the plain text */
    String getString();
}
