/*
 * On the server, each player interaction with a merchant re-reads the redirect list from the
 * server config, resolves it into an item-to-item map and rewrites that merchant's offers in
 * place, so cost and result items follow the map. Entries naming unknown items are skipped, and
 * each such entry string is warned about once through a shared set guarded by its own lock. The
 * class also holds the deferred register for the loot modifier codec, and register attaches both
 * it and the interaction listener to their buses.
 */
package dev.vellelio.core.balance;

import com.mojang.serialization.MapCodec;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.config.ServerConfig;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Rewrites merchant trades through the configured {@code balance.merchantRedirects} item map when
 * a player interacts with a merchant, and registers the {@code replace_item} loot modifier codec.
 */
public final class OneIron {
    /**
     * Its entries only reach the registry once register attaches it to the mod bus.
     */
    public static final DeferredRegister<MapCodec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(NeoForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "vellelio");

    public static final DeferredHolder<MapCodec<? extends IGlobalLootModifier>, MapCodec<ReplaceItemModifier>> REPLACE_ITEM =
            LOOT_MODIFIERS.register("replace_item", () -> ReplaceItemModifier.CODEC);

    /**
     * Whole entry strings already warned about; never cleared, so a given entry text warns at most
     * once while the server runs, even across reloads.
     */
    private static final Set<String> WARNED = new HashSet<>();

    private OneIron() {
    }

    public static void register(IEventBus modBus, IEventBus bus) {
        LOOT_MODIFIERS.register(modBus);
        // HIGH priority lets the offers be rewritten before listeners at NORMAL or lower priority
        // see this interaction.
        bus.addListener(EventPriority.HIGH, OneIron::onInteract);
    }

    /** Config validator: accepts strings of the form {@code <item id>=<item id>}. */
    public static boolean validEntry(Object o) {
        if (o instanceof String s) {
            // Limit -1 keeps trailing empty parts, so "a:b==c:d" splits into three parts and fails
            // the length check.
            String[] p = s.split("=", -1);
            return p.length == 2
                    && ResourceLocation.tryParse(p[0].trim()) != null
                    && ResourceLocation.tryParse(p[1].trim()) != null;
        }
        return false;
    }

    /** Resolved map. Unknown items are dropped with one warning per entry, not per trade. */
    public static Map<Item, Item> redirects() {
        Map<Item, Item> out = new LinkedHashMap<>();
        for (String e : ServerConfig.merchantRedirects()) {
            String[] p = e.split("=", -1);
            // Malformed entries are dropped here without a warning, unlike unknown items.
            if (p.length != 2) {
                continue;
            }
            // Both sides resolve before the check, so an entry whose two ids are both unknown
            // still logs only one warning, because WARNED is keyed by the whole entry.
            var from = item(p[0].trim(), e);
            var to = item(p[1].trim(), e);
            if (from.isPresent() && to.isPresent()) {
                // A later entry with the same source item overwrites the earlier one.
                out.put(from.get(), to.get());
            }
        }
        return out;
    }

    private static Optional<Item> item(String id, String entry) {
        var rl = ResourceLocation.tryParse(id);
        var it = rl == null ? Optional.<Item>empty() : BuiltInRegistries.ITEM.getOptional(rl);
        if (it.isEmpty()) {
            synchronized (WARNED) {
                if (WARNED.add(entry)) {
                    VellelioCore.LOGGER.warn("balance.merchantRedirects: unknown item {} in \"{}\", entry ignored", id, entry);
                }
            }
        }
        return it;
    }

    private static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        Entity target = event.getTarget();
        if (target instanceof Merchant m) {
            // The map is rebuilt on every interaction, so a config reload takes effect at the next
            // interaction.
            redirect(m.getOffers(), redirects());
        }
    }

    /**
     * Rewrites the A- and B-cost items and the result item of each offer through {@code map}.
     * Returns how many offers changed.
     */
    public static int redirect(MerchantOffers offers, Map<Item, Item> map) {
        if (map.isEmpty() || offers == null) {
            return 0;
        }
        int changed = 0;
        for (int i = 0; i < offers.size(); i++) {
            MerchantOffer o = offers.get(i);
            ItemCost a = cost(o.getItemCostA(), map);
            Optional<ItemCost> b = o.getItemCostB().map(c -> cost(c, map));
            ItemStack result = o.getResult();
            Item to = map.get(result.getItem());
            // Only the item and count carry over to the replacement result.
            ItemStack res = to == null ? result : new ItemStack(to, result.getCount());

            // Identity checks work because cost returns the same instance when nothing maps: a
            // cost of 3 of an unmapped item comes back as the original object, so no change is
            // counted.
            boolean bSame = o.getItemCostB().isEmpty() || b.get() == o.getItemCostB().get();
            if (a != o.getItemCostA() || !bSame || res != result) {
                // Uses, max uses, xp, price multiplier, demand and special price difference are
                // copied, so the trade keeps its stock and pricing state.
                MerchantOffer n = new MerchantOffer(a, b, res, o.getUses(), o.getMaxUses(),
                        o.getXp(), o.getPriceMultiplier(), o.getDemand());
                n.setSpecialPriceDiff(o.getSpecialPriceDiff());
                offers.set(i, n);
                changed++;
            }
        }
        return changed;
    }

    private static ItemCost cost(ItemCost c, Map<Item, Item> map) {
        Item to = map.get(c.item().value());
        // The replacement cost keeps the original count.
        return to == null ? c : new ItemCost(to, c.count());
    }

    /** Human-readable summary of each offer: costs and result with counts and item ids. */
    public static List<String> describe(MerchantOffers offers) {
        // An offer reads like "2 minecraft:emerald + 1 minecraft:book -> 1
        // minecraft:enchanted_book", with the B part left out when absent.
        return offers.stream().map(o -> o.getItemCostA().count() + " " + id(o.getItemCostA().item().value())
                + o.getItemCostB().map(c -> " + " + c.count() + " " + id(c.item().value())).orElse("")
                + " -> " + o.getResult().getCount() + " " + id(o.getResult().getItem())).toList();
    }

    private static String id(Item i) {
        return BuiltInRegistries.ITEM.getKey(i).toString();
    }
}
