package com.dorsalin.advancedinteractions.compat;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/** Small helpers around Minecraft API members. */
public final class Mc {
    private Mc() {}

    /** Wraps a fixed {@link Component} in a supplier. */
    public static Supplier<Component> lazy(Component message) {
        return () -> message;
    }
}
