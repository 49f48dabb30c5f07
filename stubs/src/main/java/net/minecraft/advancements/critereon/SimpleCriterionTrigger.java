// Stand-in for Minecraft's SimpleCriterionTrigger: a criterion whose instances a player's event is tested against.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps, per player, the criteria listening to this trigger; {@link #trigger} awards those whose
 * instance matches. With no advancements loaded nothing listens.
 */
public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    private final Map<UUID, List<Listener<T>>> players = new ConcurrentHashMap<>();

    /** Starts listening for a player's criterion. */
    public void addPlayerListener(ServerPlayer player, T instance, Consumer<ServerPlayer> award) {
        players.computeIfAbsent(player.getUUID(), k -> new ArrayList<>()).add(new Listener<>(instance, award));
    }

    /** Awards the player's criteria whose instance passes the test. */
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        List<Listener<T>> listeners = players.get(player.getUUID());
        if (listeners == null) {
            return;
        }
        for (Listener<T> l : List.copyOf(listeners)) {
            if (test.test(l.instance())) {
                l.award().accept(player);
            }
        }
    }

    private record Listener<T>(T instance, Consumer<ServerPlayer> award) {
    }

    /** A simple criterion's conditions: at least who the player must be. */
    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();
    }
}
