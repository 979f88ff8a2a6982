// Stand-in for Minecraft 1.20.1 net.minecraft.sounds.SoundEvent: plain replacement of the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound, named by its id (as in sounds.json). */
public class SoundEvent {
    private final ResourceLocation location;

    /** host-side: a sound event with this id (the game's createVariableRangeEvent) */
    public SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /** host-side: the sound's id (the game's getLocation) */
    public ResourceLocation getLocation() {
        return location;
    }
}
