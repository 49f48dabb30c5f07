/*
 * Loot function that overwrites the count of each stack it is applied to with the
 * server-configured lode yield. The value is read from the config on every roll. The conditions it
 * inherits decide whether run is reached at all.
 */
package dev.vellelio.core.isles;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.vellelio.core.config.ServerConfig;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/** The firmament lode yields the configured {@code islesLodeYield} fragments. */
public final class LodeYieldFunction extends LootItemConditionalFunction
{
    /**
     * Serialises only the inherited conditions list, so the yield cannot be set per loot table; it
     * always comes from the config.
     */
    public static final MapCodec<LodeYieldFunction> CODEC = RecordCodecBuilder.mapCodec(i ->
        commonFields(i).apply(i, LodeYieldFunction::new));

    LodeYieldFunction(List<LootItemCondition> conditions)
    {
        super(conditions);
    }

    @Override
    protected ItemStack run(ItemStack stack, LootContext context)
    {
        // This replaces the count rather than adding to it, so any count set earlier by the loot
        // entry or by other functions is discarded.
        stack.setCount(ServerConfig.islesLodeYield());
        return stack;
    }

    @Override
    public LootItemFunctionType<LodeYieldFunction> getType()
    {
        return IsleRegistry.LODE_YIELD.get();
    }
}
