/*
 * A loot condition with no settings, shared as one instance and encoded by a unit codec. It passes
 * only when the loot origin is known and the level is the overworld. The saved sky data must also
 * hold a site near that position whose cooling time has not been reached.
 */
package dev.vellelio.core.sky;

import com.mojang.serialization.MapCodec;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemConditionType;
import net.minecraft.world.phys.Vec3;

/**
 * True when the loot origin is in the overworld near a fall site that has
 * not cooled yet.
 */
public final class StarfallHotCondition implements LootItemCondition {

    public static final StarfallHotCondition INSTANCE = new StarfallHotCondition();
    public static final MapCodec<StarfallHotCondition> CODEC = MapCodec.unit(INSTANCE);

    private StarfallHotCondition() {}

    @Override
    public LootItemConditionType getType() {
        return SkyRegistry.STARFALL_HOT.get();
    }

    @Override
    public Set<LootContextParam<?>> getReferencedContextParams() {
        // Declaring ORIGIN lets loot table validation flag contexts that do not supply it.
        return Set.of(LootContextParams.ORIGIN);
    }

    @Override
    public boolean test(LootContext ctx) {
        Vec3 origin = ctx.getParamOrNull(LootContextParams.ORIGIN);
        if (origin == null || ctx.getLevel().dimension() != Level.OVERWORLD) {
            return false;
        }
        BlockPos pos = BlockPos.containing(origin);
        long now = ctx.getLevel().getGameTime();
        // With no site nearby the result is false; a site counts as hot while the game time is
        // below its coolsAt.
        return SkySavedData.get(ctx.getLevel().getServer()).siteNear(pos)
                .map(s -> !StarfallRules.cold(now, s.coolsAt))
                .orElse(false);
    }
}
