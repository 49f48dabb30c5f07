// Stand-in for NeoForge's SelectMusicEvent.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.Music;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jetbrains.annotations.Nullable;

/** Posted on the game bus when the client picks its background music; null music means silence. */
public class SelectMusicEvent extends Event implements ICancellableEvent {
    @Nullable
    private Music music;

    /** An event for the situation's music and the music playing now. */
    public SelectMusicEvent(@Nullable Music music, @Nullable SoundInstance playingMusic) {
        this.music = music;
    }

    /** The music that will play. */
    @Nullable
    public Music getMusic() {
        return music;
    }

    /** Sets the music to play. */
    public void setMusic(@Nullable Music music) {
        this.music = music;
    }

    /** Sets the music to play and stops later listeners from changing it. */
    public void overrideMusic(@Nullable Music music) {
        this.music = music;
        setCanceled(true);
    }
}
