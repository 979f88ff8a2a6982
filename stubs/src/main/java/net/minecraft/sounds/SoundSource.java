// Stand-in for Minecraft 1.20.1 net.minecraft.sounds.SoundSource: plain replacement of the members this mod calls.
package net.minecraft.sounds;

/** The sound categories (each has its own volume slider in the game). */
public enum SoundSource {
    MASTER,
    MUSIC,
    RECORDS,
    WEATHER,
    BLOCKS,
    HOSTILE,
    NEUTRAL,
    PLAYERS,
    AMBIENT,
    VOICE
}
