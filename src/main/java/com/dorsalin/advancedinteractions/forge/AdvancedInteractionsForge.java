/*
 * Forge entry point that wires the shared core into Forge's mod and game event buses. The
 * constructor registers the server config, argument types, network channel and the setup and IMC
 * listeners on the mod bus. It hooks the static server listeners onto the game bus and adds client
 * listeners only on the client. Core initialisation waits for common setup, and placeholder and
 * economy registrations sent by other mods are routed to their handlers during IMC processing.
 */
package com.dorsalin.advancedinteractions.forge;

import com.dorsalin.advancedinteractions.AdvancedInteractions;
import com.dorsalin.advancedinteractions.api.Economy;
import com.dorsalin.advancedinteractions.api.PlaceholderIMC;
import com.dorsalin.advancedinteractions.config.AIConfig;
import com.dorsalin.advancedinteractions.forge.client.ForgeClientEvents;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Forge entry point: thin adapter over the shared core in {@link AdvancedInteractions}. */
@Mod("advancedinteractions")
public final class AdvancedInteractionsForge {

    public AdvancedInteractionsForge() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The config is of SERVER type, with its spec built from AIConfig through the bridge.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER,
                ForgeConfigBridge.build(AIConfig.SPEC));
        // Config load and reload events on the mod bus go to the bridge.
        modBus.addListener(ForgeConfigBridge::onConfig);

        ModArgumentTypes.register(modBus);
        // Builds the channel that ForgePlatform sends through. It must exist before any packet is
        // sent, because the CHANNEL field stays null until this runs.
        ForgeNetwork.register();
        modBus.addListener(this::commonSetup);
        modBus.addListener(this::processImc);

        // Game-bus listeners are static methods, so the class itself is registered.
        MinecraftForge.EVENT_BUS.register(ForgeServerEvents.class);

        // Client-only wiring.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ForgeClientEvents.init(modBus);
        }
    }

    private void commonSetup(FMLCommonSetupEvent e) {
        // enqueueWork runs init on the main thread after the parallel setup phase, not on the
        // mod-loading worker.
        e.enqueueWork(AdvancedInteractions::init);
    }

    private void processImc(InterModProcessEvent e) {
        // Messages are matched by exact method name. Each payload is taken from its supplier and
        // passed to the handler with the sending mod's id, and messages with any other method name
        // are left alone.
        InterModComms.getMessages("advancedinteractions", t -> "register_placeholder".equals(t))
                .forEach(m -> PlaceholderIMC.handle(m.senderModId(), m.messageSupplier().get()));
        InterModComms.getMessages("advancedinteractions", t -> "register_economy".equals(t))
                .forEach(m -> Economy.handle(m.senderModId(), m.messageSupplier().get()));
    }
}
