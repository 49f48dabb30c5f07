/*
 * Global loot modifier that passes each rolled stack through OneIron's redirect map and keeps its
 * count; stacks with no mapping pass through unchanged. It has no settings beyond the standard
 * loot conditions.
 */
package dev.vellelio.core.balance;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * The {@code vellelio:replace_item} loot modifier: replaces every stack of the rolled loot through
 * the {@code balance.merchantRedirects} item map, so loot tables give what merchants give.
 */
public final class ReplaceItemModifier extends LootModifier {
    /**
     * The codec reads only the loot conditions, because the modifier has no other fields.
     */
    public static final MapCodec<ReplaceItemModifier> CODEC =
            RecordCodecBuilder.mapCodec(i -> codecStart(i).apply(i, ReplaceItemModifier::new));

    public ReplaceItemModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The map is read on every roll, so a change to it applies to the next loot generated.
        Map<Item, Item> map = OneIron.redirects();
        // The list is edited in place; a mapped stack is rebuilt from item and count only, so any
        // data components on the original stack are not carried over.
        generatedLoot.replaceAll(s -> {
            Item to = map.get(s.getItem());
            return to == null ? s : new ItemStack(to, s.getCount());
        });
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
