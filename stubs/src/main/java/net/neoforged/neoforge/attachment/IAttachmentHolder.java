// Stand-in for NeoForge's IAttachmentHolder: something that carries attachments.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

/** Reads and writes attached data by type; a value not set yet is the type's default. */
public interface IAttachmentHolder {
    boolean hasData(AttachmentType<?> type);

    /** The value, made from the default (and kept) when missing. */
    <T> T getData(AttachmentType<T> type);

    /** Sets the value; returns the previous one or null. */
    @Nullable
    <T> T setData(AttachmentType<T> type, T data);

    /** Removes the value; returns it or null. */
    @Nullable
    <T> T removeData(AttachmentType<T> type);

    default boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return hasData(type.get());
    }

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    @Nullable
    default <T> T setData(Supplier<AttachmentType<T>> type, T data) {
        return setData(type.get(), data);
    }

    @Nullable
    default <T> T removeData(Supplier<AttachmentType<T>> type) {
        return removeData(type.get());
    }
}
