// Stand-in for Forge's MinecraftForge: the game (Forge) event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** Replaced by the stand-in loader each time it loads the mod. */
    public static IEventBus EVENT_BUS = new IEventBus();
}
