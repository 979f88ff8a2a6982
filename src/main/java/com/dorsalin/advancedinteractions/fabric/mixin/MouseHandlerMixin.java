/*
 * Injects at the head of MouseHandler's press and scroll callbacks, offers each event to
 * ClientHooks first, and cancels the rest of the callback whenever the hook returns true. Scroll
 * events are turned into a delta before they are offered.
 */
package com.dorsalin.advancedinteractions.fabric.mixin;

import com.dorsalin.advancedinteractions.client.ClientHooks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts MouseHandler's GLFW callbacks and cancels them when the input is consumed by
 * {@link ClientHooks}.
 */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {

    @Inject(method = "onPress", at = @At("HEAD"), cancellable = true)
    private void advancedinteractions$onPress(long window, int button, int action, int modifiers,
                                              CallbackInfo ci) {
        Minecraft mc = Minecraft.m_91087_();
        // Events from any window other than the client's own pass through untouched.
        if (window != mc.m_91268_().m_85439_()) return;
        if (ClientHooks.mouseButton(button, action)) {
            ci.cancel();
        }
    }

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void advancedinteractions$onScroll(long window, double xOffset, double yOffset,
                                               CallbackInfo ci) {
        Minecraft mc = Minecraft.m_91087_();
        // Scroll is also left alone while f_91080_ is non-null.
        if (window != mc.m_91268_().m_85439_() || mc.f_91080_ != null) return;

        // If the first option is true, only the sign of yOffset is kept, so 2.5 becomes 1.0. That
        // value is then multiplied by the second option's value, for example 1.0 × 2.0 = 2.0.
        double delta = (mc.f_91066_.m_231837_().m_231551_() ? Math.signum(yOffset) : yOffset)
                * mc.f_91066_.m_231836_().m_231551_();
        // A zero delta is never offered to the hook, so MouseHandler processes it uncancelled.
        if (delta != 0.0 && ClientHooks.mouseScroll(delta)) {
            ci.cancel();
        }
    }
}
