// Stand-in for Minecraft's MusicManager: the background music track, here only its stopping.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

import org.jetbrains.annotations.Nullable;

/** Plays the background music. */
public class MusicManager {
    private final SoundManager soundManager;
    @Nullable
    private SoundInstance currentMusic;

    /** A music manager playing through a sound manager. */
    public MusicManager(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    /** Stops the music playing now, if any. */
    public void stopPlaying() {
        if (currentMusic != null) {
            soundManager.stop(currentMusic);
            currentMusic = null;
        }
    }
}
