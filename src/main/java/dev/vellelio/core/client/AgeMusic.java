package dev.vellelio.core.client;

import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.client.immersion.ClientAgeStatus;
import dev.vellelio.core.config.ClientConfig;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Per-age music for the realm.
 * <p>
 * Minecraft picks its background music through {@link SelectMusicEvent}. Only vanilla's own
 * gameplay tracks are swapped for the current age's track; music from other mods is left alone.
 * A ceremony (when configured) and the night track both silence the background music.
 */
public final class AgeMusic {

    public static final ResourceLocation NIGHT_TRACK =
            ResourceLocation.fromNamespaceAndPath("vellelio", "music.firmament_night");

    /**
     * Delays are in ticks: 12000 to 24000 is 10 to 20 minutes at 20 ticks per second.
     */
    private static final int MIN_DELAY = 12_000;
    private static final int MAX_DELAY = 24_000;

    private static final Map<AgeId, Music> MUSIC = new EnumMap<>(AgeId.class);

    /** The night track's sound instance, once it has started playing. */
    @Nullable
    private static SoundInstance night;

    private AgeMusic() {}

    /**
     * The track an age plays, built once per age and reused. Dawn shares the track of age 0.
     */
    public static Music music(AgeId age) {
        // The cache key is the age after Dawn is mapped to AGE_0, so Dawn and age 0 get the same
        // Music instance. The last argument, false, lets a track that is already playing run on
        // instead of being cut off.
        return MUSIC.computeIfAbsent(
                age == AgeId.DAWN ? AgeId.AGE_0 : age,
                a -> new Music(Holder.direct(
                        SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(
                                "vellelio", "music." + a.id()))),
                        MIN_DELAY,
                        MAX_DELAY,
                        false));
    }

    /**
     * Whether a music is one we replace: vanilla's gameplay, creative, underwater and overworld
     * biome tracks. Anything from another mod stays untouched, and so does vanilla's menu theme.
     */
    public static boolean replaceable(@Nullable Music music) {
        if (music == null) return false;
        ResourceLocation id = music.getEvent().value().getLocation();
        // Checking the namespace first means any track from another mod is never replaced,
        // whatever its path.
        if (!"minecraft".equals(id.getNamespace())) return false;
        String path = id.getPath();
        return path.equals("music.game")
                || path.equals("music.creative")
                || path.equals("music.under_water")
                || path.startsWith("music.overworld.");
    }

    static void onSelect(SelectMusicEvent event) {
        // The ceremony check runs before the night check, so a ceremony silences music even when
        // the night track is not playing.
        if (CeremonyPlayer.running()
                && ClientConfig.get(ClientConfig.STOP_MUSIC, true)) {
            event.overrideMusic(null);
            return;
        }
        // While the night track plays, no background music runs underneath it.
        if (nightPlaying()) {
            event.overrideMusic(null);
            return;
        }
        // Until the age is known, the game's own choice stands.
        if (!ClientConfig.get(ClientConfig.AGE_MUSIC, true) || !ClientAgeStatus.known()) return;
        if (replaceable(event.getMusic())) {
            event.setMusic(music(ClientAgeStatus.get().age()));
        }
    }

    /** Remembers the night track's sound instance when it starts. */
    static void onPlaySound(PlaySoundEvent event) {
        SoundInstance s = event.getSound();
        // Only the night track's instance is remembered; every other sound passes through
        // untouched.
        if (s != null && NIGHT_TRACK.equals(s.getLocation())) {
            night = s;
        }
    }

    /** Whether the remembered night track is still playing; forgets it once it has stopped. */
    private static boolean nightPlaying() {
        if (night == null) return false;
        // This is checked each time music is selected. Once the instance has stopped it is
        // dropped, so later selections skip the sound manager lookup.
        if (Minecraft.getInstance().getSoundManager().isActive(night)) return true;
        night = null;
        return false;
    }

    /** Forgets the night track. */
    static void reset() {
        night = null;
    }
}
