// Stand-in for Minecraft's Music: a background track with its delays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/** A piece of background music: the sound, the delay range before it and whether it cuts the current one. */
public class Music {
    /**
     * Only the event can be read back here. Minecraft's Music also has getters for the delays and
     * the replace flag.
     */
    private final Holder<SoundEvent> event;
    private final int minDelay;
    private final int maxDelay;
    private final boolean replaceCurrentMusic;

    public Music(Holder<SoundEvent> event, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
        this.event = event;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.replaceCurrentMusic = replaceCurrentMusic;
    }

    /** The sound played. */
    public Holder<SoundEvent> getEvent() {
        return event;
    }
}
