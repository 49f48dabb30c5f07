// Stand-in for FML's IModBusEvent: marks the events posted on a mod's own bus.
package net.neoforged.fml.event;

/** An event posted on the mod buses; FML puts an @EventBusSubscriber's listener of it on the mod bus. */
public interface IModBusEvent {
}
