/*
 * Registers the rich_text command argument type under the advancedinteractions namespace, tying
 * RichTextArgument to its argument info; the entry is only created once register has attached the
 * deferred register to the mod event bus.
 */
package com.dorsalin.advancedinteractions.commands.args;

import net.minecraft.commands.synchronization.ArgumentTypeInfo;
import net.minecraft.commands.synchronization.ArgumentTypeInfos;
import net.minecraft.commands.synchronization.SingletonArgumentInfo;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModArgumentTypes {

    private ModArgumentTypes() {
    }

    public static final DeferredRegister<ArgumentTypeInfo<?, ?>> ARGUMENT_TYPES =
            DeferredRegister.create(ForgeRegistries.COMMAND_ARGUMENT_TYPES, "advancedinteractions");

    /**
     * The raw cast, with unchecked warnings suppressed, lets the singleton info match the generic
     * parameters registerByClass expects for RichTextArgument.
     */
    @SuppressWarnings("unchecked")
    public static final RegistryObject<ArgumentTypeInfo<?, ?>> RICH_TEXT =
            ARGUMENT_TYPES.register("rich_text",
                    () -> ArgumentTypeInfos.registerByClass(
                            RichTextArgument.class,
                            (ArgumentTypeInfo) SingletonArgumentInfo.m_235451_(
                                    RichTextArgument::richText)));

    public static void register(IEventBus modBus) {
        ARGUMENT_TYPES.register(modBus);
    }
}
