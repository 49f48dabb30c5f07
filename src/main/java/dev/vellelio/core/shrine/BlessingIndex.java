package dev.vellelio.core.shrine;

import dev.vellelio.core.VellelioCore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.MinecraftServer;

/**
 * The set of blessing sources actually in force right now. It is rebuilt lazily when marked dirty, so
 * applying blessings just reads the last computed list.
 */
public final class BlessingIndex {
    /**
     * Starts empty; peek() returns this until the first rebuild.
     */
    private static volatile List<BlessingSources.Source> current = List.of();
    /**
     * Starts true so the first current() call builds the list.
     */
    private static volatile boolean dirty = true;

    // Other mods add their blessing sources here (a provider is called on each rebuild); a provider that
    // throws is isolated.
    private static final List<Provider> PROVIDERS = new CopyOnWriteArrayList<>();

    private BlessingIndex() {
    }

    /** Contributes blessing sources for {@code awakened} tiers. */
    @FunctionalInterface
    public interface Provider {
        List<BlessingSources.Source> sources(MinecraftServer server, int awakened);
    }

    public static void registerProvider(Provider p) {
        // Registering does not mark the index dirty, so a new provider only counts from the next
        // rebuild.
        PROVIDERS.add(p);
    }

    /** Marks the index stale; it is rebuilt lazily on the next {@link #current}. */
    public static void markDirty() {
        dirty = true;
    }

    /** Returns the live blessing sources, rebuilding them first if something changed since last read. */
    public static List<BlessingSources.Source> current(MinecraftServer server) {
        // Check and rebuild are not atomic: concurrent readers may each rebuild, and the last
        // finished rebuild wins.
        if (dirty) rebuild(server);
        return current;
    }

    /** Returns the blessing sources as last computed, without rebuilding. */
    public static List<BlessingSources.Source> peek() {
        return current;
    }

    /** Recomputes the in-force sources from the shrine heart and the registered providers. */
    public static void rebuild(MinecraftServer server) {
        // Cleared before computing, so a markDirty() that lands mid-rebuild leaves the flag set
        // and forces another rebuild.
        dirty = false;
        ShrineState.Snapshot st = ShrineState.get();
        // No snapshot, a broken shrine or no awakened tiers leaves nothing in force.
        if (st == null || !st.intact() || st.awakened() <= 0) {
            current = List.of();
            return;
        }
        final int awakened = st.awakened();
        List<BlessingSources.Source> candidates = new ArrayList<>();
        // The heart grants the full awakened set within its sanctuary radius.
        candidates.add(new BlessingSources.Source(BlessingSources.Kind.HEART, st.dimension().location().toString(),
                st.heart().getX(), st.heart().getY(), st.heart().getZ(),
                Blessings.sanctuaryRadius(awakened), BlessingSources.allTiers(awakened), false));
        // Other mods' sources; isolate a misbehaving provider.
        for (Provider p : PROVIDERS) {
            try {
                // Providers need not gate their sources: inForce below trims each mask to the
                // awakened tiers and drops empty ones. The sanctuary flag they pass is replaced by
                // one derived from the trimmed mask.
                candidates.addAll(p.sources(server, awakened));
            } catch (RuntimeException e) {
                // Only RuntimeException is isolated; an Error escapes with dirty already false and
                // the old list still current.
                VellelioCore.LOGGER.error("Blessing source provider {} failed; its sources are skipped", p, e);
            }
        }
        // Apply the core gates, then flag each source as a sanctuary from its granted mask.
        current = BlessingSources.inForce(true, awakened, candidates).stream()
                .map(s -> new BlessingSources.Source(s.kind(), s.dimension(), s.x(), s.y(), s.z(), s.radius(),
                        s.tierMask(), Blessings.grantedMask(s.tierMask(), "sanctuary")))
                .toList();
    }

    /** Drops everything and forces a rebuild on next read. */
    static void clear() {
        current = List.of();
        dirty = true;
    }
}
