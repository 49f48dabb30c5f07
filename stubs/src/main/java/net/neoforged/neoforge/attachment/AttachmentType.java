// Stand-in for NeoForge's AttachmentType: a kind of data attached to entities, block entities or levels.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import org.jetbrains.annotations.Nullable;

/** The default value, the codec it is saved with (if any) and whether it survives a player's death. */
public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;
    @Nullable
    private final Codec<T> codec;
    private final boolean copyOnDeath;

    private AttachmentType(Builder<T> builder) {
        this.defaultValue = builder.defaultValue;
        this.codec = builder.codec;
        this.copyOnDeath = builder.copyOnDeath;
    }

    /** A builder for a type whose value starts as the supplier's. */
    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    /** A fresh default value. */
    public T defaultValue() {
        return defaultValue.get();
    }

    /** The codec the value is saved with, or null when it is not saved. */
    @Nullable
    public Codec<T> codec() {
        return codec;
    }

    /** Whether a player's value is carried to the respawned player. */
    public boolean copyOnDeath() {
        return copyOnDeath;
    }

    /** Builds an attachment type. */
    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        @Nullable
        private Codec<T> codec;
        private boolean copyOnDeath;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** Saves the value with the codec. */
        public Builder<T> serialize(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        /** Carries the value over a player's death (needs a codec). */
        public Builder<T> copyOnDeath() {
            if (codec == null) {
                throw new IllegalStateException("copyOnDeath requires a serializer");
            }
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
