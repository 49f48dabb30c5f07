// Stand-in for NeoForge's PlaySoundEvent.
package net.neoforged.neoforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

/** Posted on the game bus when a sound is about to play; the sound can be swapped, or dropped with null. */
public class PlaySoundEvent extends Event {
    @Nullable
    private SoundInstance sound;

    /** An event for a sound. */
    public PlaySoundEvent(SoundInstance sound) {
        this.sound = sound;
    }

    /** The sound that will play, or null. */
    @Nullable
    public SoundInstance getSound() {
        return sound;
    }

    /** Sets the sound that will play; null plays nothing. */
    public void setSound(@Nullable SoundInstance sound) {
        this.sound = sound;
    }
}
