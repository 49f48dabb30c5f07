// Stand-in for NeoForge's SoundAction: a named moment a fluid type plays a sound at.
package net.neoforged.neoforge.common;

/** A sound moment, named. */
public record SoundAction(String name) {
    /** The action of that name. */
    public static SoundAction get(String name) {
        return new SoundAction(name);
    }
}
