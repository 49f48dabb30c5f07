// Stand-in for Minecraft's SoundManager: no audio; plays are posted as NeoForge's PlaySoundEvent and remembered.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Plays sounds. The stand-in keeps what was played until it is stopped. */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    /** Plays a sound: posts {@link PlaySoundEvent}, whose listeners may swap or drop it. */
    public void play(SoundInstance sound) {
        SoundInstance s = NeoForge.EVENT_BUS.post(new PlaySoundEvent(sound)).getSound();
        if (s != null) {
            synchronized (playing) {
                playing.add(s);
            }
        }
    }

    /** Whether a sound is playing. */
    public boolean isActive(SoundInstance sound) {
        synchronized (playing) {
            return playing.contains(sound);
        }
    }

    /** Stops a sound. */
    public void stop(SoundInstance sound) {
        synchronized (playing) {
            playing.remove(sound);
        }
    }

    /** The sounds playing, oldest first. */
    public List<SoundInstance> playing() {
        synchronized (playing) {
            return List.copyOf(playing);
        }
    }
}
