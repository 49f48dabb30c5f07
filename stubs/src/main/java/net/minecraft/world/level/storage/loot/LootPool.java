// Stand-in for Minecraft's LootPool: a number of rolls, each choosing one entry by weight.
package net.minecraft.world.level.storage.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntries;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.NumberProviders;

/** A pool of a loot table. */
public class LootPool {
    public static final Codec<LootPool> CODEC = RecordCodecBuilder.create(i -> i.group(
            LootPoolEntries.CODEC.listOf().fieldOf("entries").forGetter(p -> p.entries),
            LootItemCondition.DIRECT_CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(p -> p.conditions),
            LootItemFunction.TYPED_CODEC.listOf().optionalFieldOf("functions", List.of()).forGetter(p -> p.functions),
            NumberProviders.CODEC.fieldOf("rolls").forGetter(p -> p.rolls),
            NumberProviders.CODEC.optionalFieldOf("bonus_rolls", ConstantValue.exactly(0.0F)).forGetter(p -> p.bonusRolls)
    ).apply(i, LootPool::new));

    private final List<LootPoolEntryContainer> entries;
    private final List<LootItemCondition> conditions;
    private final List<LootItemFunction> functions;
    private final NumberProvider rolls;
    private final NumberProvider bonusRolls;

    LootPool(List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions, List<LootItemFunction> functions,
             NumberProvider rolls, NumberProvider bonusRolls) {
        this.entries = entries;
        this.conditions = conditions;
        this.functions = functions;
        this.rolls = rolls;
        this.bonusRolls = bonusRolls;
    }

    public static Builder lootPool() {
        return new Builder();
    }

    /** Rolls the pool when its conditions hold; what it makes goes through the pool's functions. */
    public void addRandomItems(Consumer<ItemStack> out, LootContext context) {
        for (LootItemCondition c : conditions) {
            if (!c.test(context)) {
                return;
            }
        }
        Consumer<ItemStack> sink = stack -> {
            ItemStack s = stack;
            for (LootItemFunction f : functions) {
                s = f.apply(s, context);
            }
            out.accept(s);
        };
        int n = rolls.getInt(context) + Mth.floor(bonusRolls.getFloat(context) * context.getLuck());
        for (int i = 0; i < n; i++) {
            addRandomItem(sink, context);
        }
    }

    private void addRandomItem(Consumer<ItemStack> out, LootContext context) {
        List<LootPoolEntryContainer.LootPoolEntry> choices = new ArrayList<>();
        int total = 0;
        for (LootPoolEntryContainer e : entries) {
            List<LootPoolEntryContainer.LootPoolEntry> offered = new ArrayList<>();
            e.expand(context, offered::add);
            for (LootPoolEntryContainer.LootPoolEntry c : offered) {
                int w = c.getWeight(context.getLuck());
                if (w > 0) {
                    choices.add(c);
                    total += w;
                }
            }
        }
        if (choices.isEmpty()) {
            return;
        }
        if (choices.size() == 1) {
            choices.get(0).createItemStack(out, context);
            return;
        }
        int pick = context.getRandom().nextInt(total);
        for (LootPoolEntryContainer.LootPoolEntry c : choices) {
            pick -= c.getWeight(context.getLuck());
            if (pick < 0) {
                c.createItemStack(out, context);
                return;
            }
        }
    }

    /** Builds a pool. */
    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        /**
         * This builder cannot change the rolls or add conditions or functions, so pools built with
         * it always roll once with none; the game's builder offers setRolls, setBonusRolls, when
         * and apply.
         */
        private NumberProvider rolls = ConstantValue.exactly(1.0F);

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(List.copyOf(entries), List.of(), List.of(), rolls, ConstantValue.exactly(0.0F));
        }
    }
}
