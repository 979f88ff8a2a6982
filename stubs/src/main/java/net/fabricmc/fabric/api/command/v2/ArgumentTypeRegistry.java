// Stand-in for Fabric API net.fabricmc.fabric.api.command.v2.ArgumentTypeRegistry: plain replacement of the members this mod calls.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.arguments.ArgumentType;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.commands.synchronization.ArgumentTypeInfo;
import net.minecraft.commands.synchronization.ArgumentTypeInfos;
import net.minecraft.resources.ResourceLocation;

/** Registers a mod's command argument types, so that commands using them can be sent to clients. */
public final class ArgumentTypeRegistry {
    private static final Map<ResourceLocation, ArgumentTypeInfo<?, ?>> BY_ID = new HashMap<>();

    private ArgumentTypeRegistry() {}

    /** registerArgumentType(id, class, info): the id may be registered once, as in the game's registry */
    public static synchronized <A extends ArgumentType<?>, T> void registerArgumentType(
            ResourceLocation id, Class<? extends A> clazz, ArgumentTypeInfo<A, T> serializer) {
        if (BY_ID.putIfAbsent(id, serializer) != null) throw new IllegalStateException("Duplicate argument type " + id);
        @SuppressWarnings("unchecked")
        Class<A> type = (Class<A>) clazz;
        // Unlike Fabric, the id never enters the game's registry.
        ArgumentTypeInfos.registerByClass(type, serializer);
    }
}
