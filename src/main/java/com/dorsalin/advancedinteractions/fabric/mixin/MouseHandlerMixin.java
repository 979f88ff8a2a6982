package com.dorsalin.advancedinteractions.fabric.mixin;

import com.dorsalin.advancedinteractions.client.ClientHooks;

import net.minecraft.class_310;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Intercepts MouseHandler's GLFW callbacks and cancels them when the input is consumed by
 * {@link ClientHooks}.
 */
@Mixin(class_312.class)
public abstract class MouseHandlerMixin {

    @Inject(method = "onPress", at = @At("HEAD"), cancellable = true)
    private void advancedinteractions$onPress(long window, int button, int action, int modifiers,
                                              CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (window != mc.method_22683().method_4490()) return;
        if (ClientHooks.mouseButton(button, action)) {
            ci.cancel();
        }
    }

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void advancedinteractions$onScroll(long window, double xOffset, double yOffset,
                                               CallbackInfo ci) {
        class_310 mc = class_310.method_1551();
        if (window != mc.method_22683().method_4490() || mc.field_1755 != null) return;

        double delta = (mc.field_1690.method_42439().method_41753() ? Math.signum(yOffset) : yOffset)
                * mc.field_1690.method_41806().method_41753();
        if (delta != 0.0 && ClientHooks.mouseScroll(delta)) {
            ci.cancel();
        }
    }
}
