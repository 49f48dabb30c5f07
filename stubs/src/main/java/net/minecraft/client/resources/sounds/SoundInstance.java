// Stand-in for Minecraft's SoundInstance: one playing sound.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** A sound to play: its event id, source, volume, pitch and position. */
public interface SoundInstance {
    /** The sound event's id. */
    ResourceLocation getLocation();

    /** The volume slider the sound belongs to. */
    SoundSource getSource();

    /** The volume. */
    float getVolume();

    /** The pitch. */
    float getPitch();

    /** X position. */
    double getX();

    /** Y position. */
    double getY();

    /** Z position. */
    double getZ();
}
