// Stand-in for Forge's FMLJavaModLoadingContext: the mod's own event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current = new FMLJavaModLoadingContext();
    private final IEventBus modBus = new IEventBus();

    public static FMLJavaModLoadingContext get() {
        return current;
    }

    /** A fresh context for a fresh load. */
    public static void reset() {
        current = new FMLJavaModLoadingContext();
    }

    public IEventBus getModEventBus() {
        return modBus;
    }
}
