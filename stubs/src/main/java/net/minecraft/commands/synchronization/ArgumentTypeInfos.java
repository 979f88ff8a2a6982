// Stand-in for Minecraft 1.20.1 net.minecraft.commands.synchronization.ArgumentTypeInfos: plain replacement of the members this mod calls.
package net.minecraft.commands.synchronization;

import com.mojang.brigadier.arguments.ArgumentType;
import java.util.HashMap;
import java.util.Map;

/** The argument type infos by argument type class. */
public class ArgumentTypeInfos {
    private static final Map<Class<?>, ArgumentTypeInfo<?, ?>> BY_CLASS = new HashMap<>();

    /** registerByClass(class, info) (Forge): records the info for the class and returns it */
    public static synchronized <A extends ArgumentType<?>, T, I extends ArgumentTypeInfo<A, T>> I registerByClass(
            Class<A> infoClass, I argumentTypeInfo) {
        BY_CLASS.put(infoClass, argumentTypeInfo);
        return argumentTypeInfo;
    }
}
