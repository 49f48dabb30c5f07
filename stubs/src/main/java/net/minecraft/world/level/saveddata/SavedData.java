// Stand-in for Minecraft's SavedData: data kept in a level's data folder.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** Data saved to data/&lt;name&gt;.dat when dirty. */
public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** How to make the data new or from its saved tag. The fix type is not used by the stand-in. */
    public record Factory<T extends SavedData>(Supplier<T> constructor,
                                              BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer,
                                              @Nullable Object type) {
    }
}
