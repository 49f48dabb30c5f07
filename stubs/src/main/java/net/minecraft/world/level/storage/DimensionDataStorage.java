// Stand-in for Minecraft's DimensionDataStorage: a level's saved data, read from and written to its data folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** The saved data of one level, by name. */
public class DimensionDataStorage {
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T t = get(factory, name);
        if (t == null) {
            t = factory.constructor().get();
            set(name, t);
        }
        return t;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public synchronized <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData d = cache.get(name);
        if (d == null) {
            Path file = file(name);
            if (Files.isRegularFile(file)) {
                try {
                    CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
                    d = factory.deserializer().apply(root.getCompound("data"), RegistryAccess.INSTANCE);
                    cache.put(name, d);
                } catch (IOException e) {
                    // A file that cannot be read throws here, whereas the game logs the error and
                    // treats the data as absent.
                    throw new UncheckedIOException("Could not read saved data " + file, e);
                }
            }
        }
        return (T) d;
    }

    public synchronized void set(String name, SavedData data) {
        cache.put(name, data);
    }

    private Path file(String name) {
        return dataFolder.resolve(name + ".dat");
    }

    /** Writes every dirty entry. */
    public synchronized void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag root = new CompoundTag();
                root.put("data", data.save(new CompoundTag(), RegistryAccess.INSTANCE));
                try {
                    Files.createDirectories(dataFolder);
                    NbtIo.writeCompressed(root, file(name));
                } catch (IOException e) {
                    // A failed write throws and ends the loop, leaving later dirty entries
                    // unsaved; the game logs the failure and carries on.
                    throw new UncheckedIOException("Could not save data " + name, e);
                }
                data.setDirty(false);
            }
        });
    }
}
