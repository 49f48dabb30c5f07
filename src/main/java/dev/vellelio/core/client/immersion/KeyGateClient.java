/*
 * Keeps mod key mappings and screens locked according to a table read from the client resources,
 * with the lock depending on the player's Age and creative mode. The reload listener swaps in a
 * new table and bumps the generation. Each client tick recomputes the locked mappings when Age,
 * creative mode or generation has changed, then forces those mappings up and drains their clicks.
 * Screen openings whose class the table locks are cancelled, and the open menu is closed when
 * KeyGate ties it to that screen. Logging out clears the flags and cached state, so the next tick
 * applies the locks again.
 */
package dev.vellelio.core.client.immersion;

import com.google.gson.JsonParser;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.immersion.KeyGate;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Client half of the key gate: the table is read from the client resources on every reload, the effective lock is
 * re-asserted every tick onto {@link KeyMapping#setDown(boolean)}/consumeClick(), and screens are blocked wholesale
 * via {@link ScreenEvent.Opening} -- cancelling it leaves the current screen in place.
 */
@EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
public final class KeyGateClient {

    /**
     * Read by read(). When it is absent, the empty table is used and nothing is gated.
     */
    static final ResourceLocation FILE = ResourceLocation.fromNamespaceAndPath("vellelio", "key_gates.json");

    /** Swapped per reload, read by the tick, the lookup and the screen gate. */
    private static volatile KeyGate.Table table = KeyGate.Table.EMPTY;
    /** Bumped per reload so the tick re-applies locks when the table changes without an age change. */
    private static volatile int generation;

    /** Last (age, creative, generation) the per-key locks were applied for. */
    private static Object appliedFor;
    /**
     * Immutable snapshot of the mappings the last apply locked. The tick iterates it, and logout
     * clears it.
     */
    private static List<KeyMapping> gated = List.of();

    private KeyGateClient() {}

    /**
     * The table from the latest reload, or EMPTY before the first reload and after a failed read.
     */
    public static KeyGate.Table table() {
        return table;
    }

    /**
     * HIGHEST runs this before lower-priority Pre tick handlers, so they already see locked
     * mappings released.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void tick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Without a player nothing is applied and appliedFor keeps its value.
        if (p == null) return;

        AgeId age = ClientAgeStatus.get().age();
        boolean creative = p.isCreative();
        // List equality compares element by element: switching to creative changes the second
        // element, so apply runs once and then not again until something changes.
        Object now = List.of(age, creative, generation);
        if (!now.equals(appliedFor)) {
            apply(mc.options.keyMappings, age, creative);
            appliedFor = now;
        }
        // Re-assert every tick: key events and KeyMapping.setAll() can set the pressed state of a locked mapping
        // again.
        for (KeyMapping k : gated) {
            k.setDown(false);
            // consumeClick returns true and uses up one pending click while any remain, so the
            // loop leaves none queued.
            while (k.consumeClick()) {
            }
        }
    }

    private static void apply(KeyMapping[] all, AgeId age, boolean creative) {
        // A local copy keeps one table for the whole loop even if a reload swaps the field
        // meanwhile.
        KeyGate.Table t = table;
        List<KeyMapping> locked = new ArrayList<>();
        // Sorted and deduplicated for the log line. For example, three locked keys from two mods
        // log "3 keys of 2 mods".
        Set<String> mods = new TreeSet<>();
        for (KeyMapping k : all) {
            boolean lock = KeyGate.keyLocked(t, k.getName(), age, creative);
            // Unlocked GatedKey mappings get false, which lifts a lock from an earlier apply.
            if (k instanceof GatedKey g) g.vellelio$setGated(lock);
            if (lock) {
                locked.add(k);
                t.modOfKey(k.getName()).ifPresent(mods::add);
            }
        }
        // The list is replaced as a whole, so a mapping that is no longer locked stops being
        // forced up.
        gated = List.copyOf(locked);
        VellelioCore.LOGGER.info("Key gate ({}{}): {} keys of {} mods locked {}", age,
                creative ? ", creative" : "", locked.size(), mods.size(), mods);
    }

    @SubscribeEvent
    public static void opening(ScreenEvent.Opening event) {
        Screen screen = event.getNewScreen();
        LocalPlayer p = Minecraft.getInstance().player;
        // A null new screen means a screen is being closed, which is never gated.
        if (screen == null || p == null) return;
        String cls = screen.getClass().getName();
        if (!KeyGate.screenLocked(table, cls, ClientAgeStatus.get().age(), p.isCreative())) return;
        // Cancelling keeps the current screen.
        event.setCanceled(true);
        // Close the open menu only when KeyGate says it belongs to this blocked screen.
        if (screen instanceof MenuAccess<?> access && KeyGate.closesMenu(access.getMenu(), p.containerMenu,
                event.getCurrentScreen() instanceof MenuAccess<?> cur ? cur.getMenu() : null)) {
            InventoryButtonGate.closeOpenMenu();
        }
        VellelioCore.LOGGER.debug("Key gate: screen {} of {} not opened", cls,
                table.modOfClass(cls).orElse("?"));
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Drop the flags before the list. A null appliedFor makes the first tick after rejoining
        // apply again.
        for (KeyMapping k : gated) if (k instanceof GatedKey g) g.vellelio$setGated(false);
        gated = List.of();
        appliedFor = null;
    }

    /**
     * Returns EMPTY with a warning when the file is missing or cannot be read. Try-with-resources
     * closes the reader in both outcomes.
     */
    static KeyGate.Table read(ResourceManager rm) {
        Optional<Resource> res = rm.getResource(FILE);
        if (res.isEmpty()) {
            VellelioCore.LOGGER.warn("{} is missing: mod keys and screens are not gated by Age", FILE);
            return KeyGate.Table.EMPTY;
        }
        try (Reader r = res.get().openAsReader()) {
            KeyGate.Table t = KeyGate.parse(JsonParser.parseReader(r));
            VellelioCore.LOGGER.info("Key gate table: {} mods by Age, {} never open, {} keys, {} packages, {} open packages", t.mods().size(),
                    t.never().size(), t.keys().size(), t.packages().size(), t.openPackages().size());
            return t;
        } catch (Exception e) {
            VellelioCore.LOGGER.warn("Cannot read {}: {}", FILE, e.toString());
            return KeyGate.Table.EMPTY;
        }
    }

    @EventBusSubscriber(modid = "vellelio", value = Dist.CLIENT)
    public static final class ModEvents {
        private ModEvents() {}

        @SubscribeEvent
        public static void reloadListeners(RegisterClientReloadListenersEvent event) {
            // The table is swapped before the generation is bumped, so the tick that sees the new
            // generation also sees the new table.
            event.registerReloadListener((ResourceManagerReloadListener) rm -> {
                table = read(rm);
                generation++;
            });
        }
    }
}
