// Stand-in for NeoForge's AttachmentHolder: the base of Entity, BlockEntity and Level that keeps their attachments.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jetbrains.annotations.Nullable;

/** Keeps attachments in a map; saves those with a codec under {@link #ATTACHMENTS_NBT_KEY}. */
public abstract class AttachmentHolder implements IAttachmentHolder {
    /** The key of the attachments in the holder's saved data. */
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";

    @Nullable
    private Map<AttachmentType<?>, Object> attachments;

    private Map<AttachmentType<?>, Object> map() {
        if (attachments == null) {
            attachments = new IdentityHashMap<>(4);
        }
        return attachments;
    }

    @Override
    public final boolean hasData(AttachmentType<?> type) {
        return attachments != null && attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T> T getData(AttachmentType<T> type) {
        return (T) map().computeIfAbsent(type, t -> type.defaultValue());
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public final <T> T setData(AttachmentType<T> type, T data) {
        return (T) map().put(type, data);
    }

    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public final <T> T removeData(AttachmentType<T> type) {
        return attachments == null ? null : (T) attachments.remove(type);
    }

    private static Registry<AttachmentType<?>> registry() {
        return BuiltInRegistries.registry(NeoForgeRegistries.Keys.ATTACHMENT_TYPES);
    }

    /** The saved attachments (those with a codec), or null when there are none. */
    @Nullable
    public final CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        if (attachments == null) {
            return null;
        }
        CompoundTag out = new CompoundTag();
        attachments.forEach((type, value) -> {
            Tag tag = encode(type, value);
            ResourceLocation id = registry().getKey(type);
            if (tag != null && id != null) {
                out.put(id.toString(), tag);
            }
        });
        return out.isEmpty() ? null : out;
    }

    /** Reads attachments saved by {@link #serializeAttachments}; unknown ids are skipped. */
    public final void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            AttachmentType<?> type = registry().get(ResourceLocation.tryParse(key));
            if (type != null && type.codec() != null) {
                decodeInto(type, tag.get(key));
            }
        }
    }

    /** Copies the saved attachments of {@code from} (only those kept over death, when {@code death}). */
    public final void copyAttachmentsFrom(AttachmentHolder from, boolean death) {
        if (from.attachments == null) {
            return;
        }
        from.attachments.forEach((type, value) -> {
            if (type.codec() != null && (!death || type.copyOnDeath())) {
                Tag tag = encode(type, value);
                if (tag != null) {
                    decodeInto(type, tag);
                }
            }
        });
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private static <T> Tag encode(AttachmentType<T> type, Object value) {
        Codec<T> codec = type.codec();
        return codec == null ? null : codec.encodeStart(NbtOps.INSTANCE, (T) value).result().orElse(null);
    }

    private <T> void decodeInto(AttachmentType<T> type, Tag tag) {
        type.codec().parse(NbtOps.INSTANCE, tag).result().ifPresent(v -> map().put(type, v));
    }
}
