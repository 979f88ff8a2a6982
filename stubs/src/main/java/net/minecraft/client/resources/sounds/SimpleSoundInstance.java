// Stand-in for Minecraft 1.20.1 net.minecraft.client.resources.sounds.SimpleSoundInstance: plain replacement of the members this mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/** One sound to play: which sound, on which channel, how loud and at what pitch. */
public class SimpleSoundInstance {
    private final ResourceLocation location;
    private final SoundSource source;
    private final float volume;
    private final float pitch;

    /** host-side: a sound instance (the game's constructor takes position, looping and attenuation as well) */
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch) {
        this.location = location;
        this.source = source;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** forUI(sound, pitch, volume): a non-positional sound on the MASTER channel */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.getLocation(), SoundSource.MASTER, volume, pitch);
    }

    /** getLocation(): the sound id */
    public ResourceLocation m_7904_() {
        return location;
    }

    /** toString(): id, channel, volume and pitch, for host printouts */
    @Override
    public String toString() {
        return location + " " + source + " vol=" + volume + " pitch=" + pitch;
    }
}
