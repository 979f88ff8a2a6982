// Stand-in for Forge 1.20.1 net.minecraftforge.eventbus.api.SubscribeEvent: plain replacement of the members this mod calls.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a one-parameter method as a listener for the event type of its parameter. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
    /** priority() */
    EventPriority priority() default EventPriority.NORMAL;

    /** receiveCanceled(): also called for events already canceled */
    boolean receiveCanceled() default false;
}
