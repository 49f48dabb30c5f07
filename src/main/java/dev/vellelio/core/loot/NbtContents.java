package dev.vellelio.core.loot;

import dev.vellelio.core.VellelioCore;
import dev.vellelio.core.age.AgeId;
import dev.vellelio.core.age.AgeIndex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The nested part of loot gating: stacks stored inside a rolled stack's components. The components
 * are encoded to NBT, walked by {@link PlacedContents}, and decoded again.
 */
public final class NbtContents {
    /**
     * {@link PlacedContents.Nodes} over NBT tags.
     */
    static final PlacedContents.Nodes NODES = new PlacedContents.Nodes() {
        public boolean isCompound(Object node) {
            return node instanceof CompoundTag;
        }

        public boolean isList(Object node) {
            return node instanceof ListTag;
        }

        public List<String> keys(Object compound) {
            // The keys are copied because the walk removes entries while iterating them; a live
            // key set would fail mid-loop.
            return new ArrayList<>(((CompoundTag) compound).getAllKeys());
        }

        public Object get(Object compound, String key) {
            return ((CompoundTag) compound).get(key);
        }

        public String string(Object compound, String key) {
            // A non-string id gives null, so isStack rejects that node.
            return ((CompoundTag) compound).get(key) instanceof StringTag s ? s.getAsString() : null;
        }

        public boolean isNumber(Object compound, String key) {
            return ((CompoundTag) compound).get(key) instanceof NumericTag;
        }

        public void remove(Object compound, String key) {
            ((CompoundTag) compound).remove(key);
        }

        public int size(Object list) {
            return ((ListTag) list).size();
        }

        public Object get(Object list, int index) {
            return ((ListTag) list).get(index);
        }

        public void remove(Object list, int index) {
            ((ListTag) list).remove(index);
        }

        // An empty compound has no id, so later walks see no stack here.
        public void empty(Object list, int index) {
            // the slot stays, its stack goes
            ((ListTag) list).set(index, new CompoundTag());
        }
    };

    private NbtContents() {
    }

    /**
     * Whether a nested stack with this item id goes. Ids that do not resolve to an item are kept.
     */
    static boolean dropped(String id, AgeIndex idx, Set<AgeId> unlocked) {
        // A malformed id parses to null and the stack is kept.
        ResourceLocation rl = ResourceLocation.tryParse(id);
        Item item = rl == null ? null : BuiltInRegistries.ITEM.getOptional(rl).orElse(null);
        // Air and unknown items are never dropped.
        return item != null && item != Items.AIR
                && !LootAgeRule.keep(idx.ageOf(item), idx.isDisabled(item), unlocked);
    }

    /**
     * For every stack of the roll carrying a component patch, removes the nested stacks {@code drop}
     * matches and replaces the stack with the filtered one. A stack whose patch no longer decodes
     * afterwards is removed from the loot.
     *
     * @return nested stacks removed in total
     */
    static int filterNested(List<ItemStack> loot, HolderLookup.Provider registries, Predicate<String> drop) {
        int removed = 0;
        // The serialization context is built lazily, only once some stack has a component patch.
        RegistryOps<Tag> ops = null;
        for (int i = 0; i < loot.size(); i++) {
            ItemStack stack = loot.get(i);
            if (stack.isEmpty() || stack.isComponentsPatchEmpty()) {
                continue;
            }
            if (ops == null) {
                ops = registries.createSerializationContext(NbtOps.INSTANCE);
            }
            // An encode failure leaves the stack untouched.
            Tag patch = DataComponentPatch.CODEC.encodeStart(ops, stack.getComponentsPatch()).result().orElse(null);
            if (patch == null) {
                continue; // unencodable: leave the stack alone
            }
            // Filtering mutates the patch tag itself, and n counts the dropped nested stacks.
            int n = PlacedContents.filter(patch, NODES, drop, true);
            // When nothing dropped, the original stack object stays in the loot.
            if (n == 0) {
                continue;
            }
            removed += n;
            DataComponentPatch filtered = DataComponentPatch.CODEC.parse(ops, patch).result().orElse(null);
            if (filtered == null) {
                VellelioCore.LOGGER.warn("Loot gate: {} no longer decodes without its {} nested stacks of a later Age; the stack goes", stack, n);
                // The whole stack leaves the loot
                loot.remove(i--);
                continue;
            }
            // The item and count are kept; only the patch is replaced.
            loot.set(i, new ItemStack(stack.getItemHolder(), stack.getCount(), filtered));
        }
        return removed;
    }
}
