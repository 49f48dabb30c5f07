// Stand-in for Minecraft's EntityTypeTest: a typed filter for entities.
package net.minecraft.world.level.entity;

import javax.annotation.Nullable;

/** Narrows a {@code B} to a {@code T} when it is one. */
public interface EntityTypeTest<B, T extends B> {
    /** A test by class. */
    static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> clazz) {
        return new EntityTypeTest<>() {
            @Nullable
            @Override
            public T tryCast(B value) {
                return clazz.isInstance(value) ? clazz.cast(value) : null;
            }

            @Override
            public Class<? extends B> getBaseClass() {
                return clazz;
            }
        };
    }

    /** The value as a {@code T}, or null when it is not one. */
    @Nullable
    T tryCast(B value);

    Class<? extends B> getBaseClass();
}
