// Stand-in for FML's FMLClientSetupEvent.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus on the client once registries are filled, after common setup. */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
    /** Runs the work at once: the stand-in has one thread for setup. */
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
