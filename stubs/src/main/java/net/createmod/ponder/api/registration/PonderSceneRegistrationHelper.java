// Stand-in for Ponder's PonderSceneRegistrationHelper: registers storyboards by component.
package net.createmod.ponder.api.registration;

/** Scene registration for components of type T. */
public interface PonderSceneRegistrationHelper<T> {
    @SuppressWarnings("unchecked")
    MultiSceneBuilder forComponents(T... components);
}
