// Stand-in for Forge 1.20.1 net.minecraftforge.registries.ForgeRegistries: plain replacement of the members this mod calls.
package net.minecraftforge.registries;

import net.minecraft.commands.synchronization.ArgumentTypeInfo;
import net.minecraft.resources.ResourceLocation;

/** Forge's registries. */
public class ForgeRegistries {
    /** COMMAND_ARGUMENT_TYPES: argument types commands can use (minecraft:command_argument_type) */
    public static final IForgeRegistry<ArgumentTypeInfo<?, ?>> COMMAND_ARGUMENT_TYPES =
            new ForgeRegistry<>(new ResourceLocation("minecraft", "command_argument_type"));

    private ForgeRegistries() {
    }
}
