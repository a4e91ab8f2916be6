// Stand-in for Forge's common setup event, posted on the mod bus once the mod is constructed.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    /** The stand-in loader runs on one thread, so the work runs at once. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
