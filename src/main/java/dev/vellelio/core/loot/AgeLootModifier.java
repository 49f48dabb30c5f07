/*
 * Connects NeoForge's global loot modifier pipeline to AgeLoot.filter. The codec reads only the
 * base conditions, and doApply edits the generated list in place and hands back that same list.
 */
package dev.vellelio.core.loot;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.common.loot.LootModifier;

/**
 * The global loot modifier that runs the Age filter (see AgeLoot) over a roll.
 */
public final class AgeLootModifier extends LootModifier {
    /**
     * codecStart supplies only the conditions field, so a modifier file carries no settings of its
     * own.
     */
    public static final MapCodec<AgeLootModifier> CODEC = RecordCodecBuilder.mapCodec(i -> codecStart(i).apply(i, AgeLootModifier::new));

    public AgeLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // Filters in place
        AgeLoot.filter(generatedLoot, context);
        // The removal count from AgeLoot.filter is dropped; the list itself already reflects the
        // removals.
        return generatedLoot;
    }

    @Override
    public MapCodec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
