package com.dorsalin.advancedinteractions.fabric.mixin;

import com.dorsalin.advancedinteractions.client.ClientHooks;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands KeyboardHandler's GLFW key callback to {@link ClientHooks} after the game has handled it, where Forge
 * posts its key event.
 */
@Mixin(KeyboardHandler.class)
public abstract class KeyboardHandlerMixin {

    @Inject(method = "keyPress", at = @At("TAIL"))
    private void advancedinteractions$keyPress(long window, int key, int scanCode, int action, int modifiers,
                                               CallbackInfo ci) {
        if (window == Minecraft.m_91087_().m_91268_().m_85439_()) ClientHooks.key(key, scanCode, action);
    }
}
