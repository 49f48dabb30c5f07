// Stand-in for Minecraft's SoundEvent: a sound, known by its id.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound event; the id names the entry of the sounds.json files. */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /** A sound heard within a distance that grows with its volume. */
    public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
        return new SoundEvent(location);
    }

    /** The id of the sound. */
    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
