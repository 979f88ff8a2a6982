// Stand-in for Minecraft 1.20.1 net.minecraft.sounds.SoundEvents: plain replacement of the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The game's sound events, registered into {@code BuiltInRegistries.SOUND_EVENT} when this class loads. */
public final class SoundEvents {
    private SoundEvents() {}

    /** UI_BUTTON_CLICK: minecraft:ui.button.click */
    public static final Holder.Reference<SoundEvent> f_12490_ = register("ui.button.click");

    private static Holder.Reference<SoundEvent> register(String name) {
        ResourceLocation id = new ResourceLocation(name);
        return Registry.registerForHolder(BuiltInRegistries.f_256894_, id, new SoundEvent(id));
    }
}
