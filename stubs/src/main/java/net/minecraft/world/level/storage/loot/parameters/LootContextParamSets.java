// Stand-in for Minecraft's LootContextParamSets: the vanilla kinds of loot rolls.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

/** Parameter sets of loot rolls. */
public final class LootContextParamSets {
    /**
     * Only four sets exist here; vanilla has more, such as fishing and gift, and registers each by
     * name.
     */
    public static final LootContextParamSet EMPTY = new LootContextParamSet(Set.of(), Set.of());
    public static final LootContextParamSet CHEST = new LootContextParamSet(Set.of(LootContextParams.ORIGIN),
            Set.of(LootContextParams.THIS_ENTITY));
    public static final LootContextParamSet BLOCK = new LootContextParamSet(
            Set.of(LootContextParams.BLOCK_STATE, LootContextParams.ORIGIN, LootContextParams.TOOL),
            Set.of(LootContextParams.THIS_ENTITY, LootContextParams.BLOCK_ENTITY, LootContextParams.EXPLOSION_RADIUS));
    public static final LootContextParamSet ENTITY = new LootContextParamSet(
            Set.of(LootContextParams.THIS_ENTITY, LootContextParams.ORIGIN, LootContextParams.DAMAGE_SOURCE),
            Set.of(LootContextParams.ATTACKING_ENTITY, LootContextParams.DIRECT_ATTACKING_ENTITY,
                    LootContextParams.LAST_DAMAGE_PLAYER));

    private LootContextParamSets() {
    }
}
