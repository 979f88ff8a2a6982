// Stand-in for Forge 1.20.1 net.minecraftforge.fml.common.Mod: plain replacement of the members this mod calls.
package net.minecraftforge.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the entry class of a mod; FML constructs it once, with its no-argument constructor. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    /** value(): the mod id */
    String value();
}
