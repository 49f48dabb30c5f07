// Stand-in for Minecraft's LootPoolEntryContainer: one entry of a loot pool, with its conditions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** A pool entry: when its conditions hold it offers weighted choices. */
public abstract class LootPoolEntryContainer {
    protected final List<LootItemCondition> conditions;

    protected LootPoolEntryContainer(List<LootItemCondition> conditions) {
        this.conditions = conditions;
    }

    protected final boolean canRun(LootContext context) {
        for (LootItemCondition c : conditions) {
            if (!c.test(context)) {
                return false;
            }
        }
        return true;
    }

    /** Offers this entry's choices when its conditions hold. */
    public abstract boolean expand(LootContext context, Consumer<LootPoolEntry> out);

    /** The id of the entry's type. */
    abstract String type();

    /** One weighted choice. */
    public interface LootPoolEntry {
        int getWeight(float luck);

        void createItemStack(Consumer<ItemStack> out, LootContext context);
    }

    /** Builds an entry. */
    public abstract static class Builder<T extends Builder<T>> {
        public abstract LootPoolEntryContainer build();
    }
}
