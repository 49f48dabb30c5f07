// Stand-in for Minecraft's LootContextParamSet: the parameters a kind of loot roll must and may have.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

/** Required and allowed parameters. */
public class LootContextParamSet {
    private final Set<LootContextParam<?>> required;
    private final Set<LootContextParam<?>> all;

    public LootContextParamSet(Set<LootContextParam<?>> required, Set<LootContextParam<?>> optional) {
        this.required = Set.copyOf(required);
        java.util.Set<LootContextParam<?>> a = new java.util.HashSet<>(required);
        a.addAll(optional);
        this.all = Set.copyOf(a);
    }

    public Set<LootContextParam<?>> getRequired() {
        return required;
    }

    public Set<LootContextParam<?>> getAllowed() {
        return all;
    }
}
