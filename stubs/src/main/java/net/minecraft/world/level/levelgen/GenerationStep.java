// Stand-in for Minecraft's GenerationStep: the steps world generation runs in.
package net.minecraft.world.level.levelgen;

import java.util.Locale;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** Generation steps. */
public final class GenerationStep {
    private GenerationStep() {
    }

    /** The decoration step a feature or structure is placed in. */
    public enum Decoration implements StringRepresentable {
        RAW_GENERATION, LAKES, LOCAL_MODIFICATIONS, UNDERGROUND_STRUCTURES, SURFACE_STRUCTURES, STRONGHOLDS,
        UNDERGROUND_ORES, UNDERGROUND_DECORATION, FLUID_SPRINGS, VEGETAL_DECORATION, TOP_LAYER_MODIFICATION;

        /** By the lowercase name. */
        public static final Codec<Decoration> CODEC = StringRepresentable.fromEnum(Decoration::values);

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }

        @Override
        public String getSerializedName() {
            return getName();
        }
    }
}
