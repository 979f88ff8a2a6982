// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.sounds.SimpleSoundInstance: plain replacement of the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** One sound to play, known here by its id (nothing is heard headless, so volume and pitch are not kept). */
public class SimpleSoundInstance {
    private final ResourceLocation location;

    /** host-side: a sound instance (the game's constructor takes channel, volume, pitch and position as well) */
    public SimpleSoundInstance(ResourceLocation location) {
        this.location = location;
    }

    /** forUI(sound, pitch, volume): a non-positional sound */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.getLocation());
    }

    /** getLocation(): the sound id */
    public ResourceLocation m_7904_() {
        return location;
    }
}
