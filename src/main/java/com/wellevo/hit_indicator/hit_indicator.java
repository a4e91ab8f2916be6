/*
 * Entry point that Forge constructs at load: it registers the common and client config specs,
 * hooks common setup on the mod bus for network registration, and subscribes the static event
 * handlers of both interceptors to the game event bus.
 */
package com.wellevo.hit_indicator;

import com.wellevo.hit_indicator.network.HitIndicatorNetwork;
import com.wellevo.hit_indicator.server.AttackInterceptor;
import com.wellevo.hit_indicator.server.ShotInterceptor;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Telegraphs mob attacks: a windup indicator plays before the hit, which then lands delayed.
 */
@Mod(hit_indicator.MODID)
public class hit_indicator {

    public static final String MODID = "hit_indicator";

    public hit_indicator() {
        ModLoadingContext ctx = ModLoadingContext.get();
        ctx.registerConfig(ModConfig.Type.COMMON, HitIndicatorConfig.COMMON_SPEC);
        ctx.registerConfig(ModConfig.Type.CLIENT, HitIndicatorConfig.CLIENT_SPEC);

        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::commonSetup);

        MinecraftForge.EVENT_BUS.register(AttackInterceptor.class);
        MinecraftForge.EVENT_BUS.register(ShotInterceptor.class);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers network registration to the main thread, because common setup runs in
        // parallel across mods.
        event.enqueueWork(HitIndicatorNetwork::register);
    }
}
