// Stand-in for Minecraft 1.20.1 net.minecraft.client.sounds.SoundManager: plain replacement of the members this mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/** Plays sounds. Headless nothing is heard; each played sound is kept in a list a host can print and clear. */
public class SoundManager {
    private final List<SimpleSoundInstance> played = new ArrayList<>();

    /** play(sound): nothing is heard; the sound is recorded */
    public void m_120367_(SimpleSoundInstance sound) {
        played.add(sound);
    }

    /** host-side: the sounds played since the last clear */
    public List<SimpleSoundInstance> played() {
        return List.copyOf(played);
    }

    /** host-side: forgets the played sounds */
    public void clearPlayed() {
        played.clear();
    }
}
