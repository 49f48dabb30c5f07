// Stand-in for Minecraft's SetItemCountFunction ("minecraft:set_count").
package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;
import net.minecraft.world.level.storage.loot.providers.number.NumberProviders;

/** Sets (or adds to) the stack's count. */
public class SetItemCountFunction extends LootItemConditionalFunction {
    static final MapCodec<SetItemCountFunction> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            LootItemCondition.DIRECT_CODEC.listOf().optionalFieldOf("conditions", List.of()).forGetter(f -> f.predicates),
            NumberProviders.CODEC.fieldOf("count").forGetter(f -> f.value),
            Codec.BOOL.optionalFieldOf("add", false).forGetter(f -> f.add)
    ).apply(i, SetItemCountFunction::new));

    private final NumberProvider value;
    private final boolean add;

    SetItemCountFunction(List<LootItemCondition> conditions, NumberProvider value, boolean add) {
        super(conditions);
        this.value = value;
        this.add = add;
    }

    @Override
    public LootItemFunctionType<SetItemCountFunction> getType() {
        return LootItemFunctions.SET_COUNT;
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context) {
        int n = value.getInt(context);
        stack.setCount(Math.clamp((long) (add ? stack.getCount() + n : n), 0, stack.getMaxStackSize()));
        return stack;
    }
}
