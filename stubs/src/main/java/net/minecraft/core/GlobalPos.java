// Stand-in for Minecraft's GlobalPos: a block position in a dimension.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** A dimension and a position in it. */
public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    /** {"dimension": id, "pos": [x, y, z]}. */
    public static final Codec<GlobalPos> CODEC = RecordCodecBuilder.create(i -> i.group(
            ResourceLocation.CODEC.xmap(id -> ResourceKey.create(Registries.DIMENSION, id), ResourceKey::location)
                    .fieldOf("dimension").forGetter(GlobalPos::dimension),
            BlockPos.CODEC.fieldOf("pos").forGetter(GlobalPos::pos))
            .apply(i, GlobalPos::new));

    public GlobalPos {
        pos = pos.immutable();
    }

    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) {
        return new GlobalPos(dimension, pos);
    }

    /** Whether this is in that dimension and within the distance of the position. */
    public boolean isCloseEnough(ResourceKey<Level> dimension, BlockPos pos, int distance) {
        return this.dimension.equals(dimension) && this.pos.distManhattan(pos) <= distance;
    }

    @Override
    public String toString() {
        return dimension + " " + pos;
    }
}
