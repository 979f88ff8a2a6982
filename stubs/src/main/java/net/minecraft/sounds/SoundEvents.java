// Stand-in for Minecraft 1.20.1 net.minecraft.sounds.SoundEvents: plain replacement of the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * The game's sound events, registered into {@code BuiltInRegistries.SOUND_EVENT} when this class loads: those the
 * mod names (the others only by id).
 */
public final class SoundEvents {
    private SoundEvents() {}

    /** UI_BUTTON_CLICK: minecraft:ui.button.click */
    public static final Holder.Reference<SoundEvent> f_12490_ = register("ui.button.click");

    static {
        for (String name : new String[] {"entity.experience_orb.pickup", "entity.player.levelup", "block.chest.open",
                "block.note_block.pling", "block.note_block.hat", "block.note_block.chime", "block.note_block.bass",
                "block.note_block.bell"}) {
            register(name);
        }
    }

    private static Holder.Reference<SoundEvent> register(String name) {
        ResourceLocation id = new ResourceLocation(name);
        return Registry.registerForHolder(BuiltInRegistries.f_256894_, id, new SoundEvent(id));
    }
}
