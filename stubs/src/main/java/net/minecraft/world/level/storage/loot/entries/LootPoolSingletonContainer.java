// Stand-in for Minecraft's LootPoolSingletonContainer: an entry that is itself one weighted choice.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** An entry with a weight, a quality (luck bonus) and functions applied to what it makes. */
public abstract class LootPoolSingletonContainer extends LootPoolEntryContainer implements LootPoolEntryContainer.LootPoolEntry {
    protected final int weight;
    protected final int quality;
    protected final List<LootItemFunction> functions;

    protected LootPoolSingletonContainer(int weight, int quality, List<LootItemCondition> conditions,
                                         List<LootItemFunction> functions) {
        super(conditions);
        this.weight = weight;
        this.quality = quality;
        this.functions = functions;
    }

    /** Makes the entry's stacks, before the functions. */
    protected abstract void createItemStack0(Consumer<ItemStack> out, LootContext context);

    @Override
    public void createItemStack(Consumer<ItemStack> out, LootContext context) {
        createItemStack0(stack -> {
            ItemStack s = stack;
            for (LootItemFunction f : functions) {
                s = f.apply(s, context);
            }
            out.accept(s);
        }, context);
    }

    @Override
    public int getWeight(float luck) {
        return Math.max(Mth.floor(weight + quality * luck), 0);
    }

    @Override
    public boolean expand(LootContext context, Consumer<LootPoolEntry> out) {
        if (!canRun(context)) {
            return false;
        }
        out.accept(this);
        return true;
    }

    /** Builds an entry of one choice. */
    public abstract static class Builder<T extends Builder<T>> extends LootPoolEntryContainer.Builder<T> {
        protected int weight = 1;
        protected int quality;

    }
}
