// Stand-in for Minecraft's ClientLevel: the client's copy of a level; its local sounds go to the sound manager.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** A client-side level. */
public class ClientLevel extends Level {
    /** A client level of a dimension. */
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** The local player when it is in this level. */
    @Override
    public List<LocalPlayer> players() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.level() == this ? List.of(player) : List.of();
    }

    /** The entities drawn this frame: every entity of the level. */
    public Iterable<Entity> entitiesForRendering() {
        return allEntities();
    }

    /** Plays a sound here on the client only, through the sound manager. */
    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager().play(
                new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
    }

    /** Plays a sound at a block's centre on the client only. */
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
        playLocalSound(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch,
                distanceDelay);
    }
}
