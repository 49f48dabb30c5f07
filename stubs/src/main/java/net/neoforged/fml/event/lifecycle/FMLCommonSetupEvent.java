// Stand-in for FML's FMLCommonSetupEvent.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

/** Posted on the mod bus once registries are filled and configs loaded. */
public class FMLCommonSetupEvent extends Event {
    /** Runs the work at once: the stand-in has one thread for setup. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
