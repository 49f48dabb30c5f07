// Stand-in for Minecraft's LootParams: the level and parameters of a loot roll.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/** A roll's level and parameters, checked against a parameter set. */
public class LootParams {
    private final ServerLevel level;
    private final Map<LootContextParam<?>, Object> params;
    private final float luck;

    LootParams(ServerLevel level, Map<LootContextParam<?>, Object> params, float luck) {
        this.level = level;
        this.params = params;
        this.luck = luck;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public boolean hasParam(LootContextParam<?> param) {
        return params.containsKey(param);
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getParamOrNull(LootContextParam<T> param) {
        return (T) params.get(param);
    }

    public <T> T getParameter(LootContextParam<T> param) {
        T v = getParamOrNull(param);
        if (v == null) {
            throw new java.util.NoSuchElementException(param.getName().toString());
        }
        return v;
    }

    public float getLuck() {
        return luck;
    }

    /** Collects a roll's parameters. */
    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) {
            this.level = level;
        }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** The parameters; a required one missing or one not allowed is an error, as in the game. */
        public LootParams create(LootContextParamSet set) {
            for (LootContextParam<?> p : params.keySet()) {
                if (!set.getAllowed().contains(p)) {
                    throw new IllegalArgumentException("Parameters not allowed in this parameter set: [" + p + "]");
                }
            }
            for (LootContextParam<?> p : set.getRequired()) {
                if (!params.containsKey(p)) {
                    throw new IllegalArgumentException("Missing required parameters: [" + p + "]");
                }
            }
            // Luck is always 0 here because this builder has no way to set it; the game's builder
            // takes it from withLuck.
            return new LootParams(level, Map.copyOf(params), 0.0F);
        }
    }
}
