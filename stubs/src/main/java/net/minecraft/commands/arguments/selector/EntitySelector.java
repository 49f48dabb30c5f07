// Stand-in for Minecraft's EntitySelector: a parsed "@s/@p/@a/@r" selector or a player name.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Which players a selector names, resolved against the source and the server's player list. */
public class EntitySelector {
    private static final Random RANDOM = new Random();

    /** The selector's kind: a name, or one of @s, @p, @a, @r. */
    public enum Kind {
        NAME, SELF, NEAREST, ALL, RANDOM
    }

    private final Kind kind;
    @Nullable
    private final String playerName;

    public EntitySelector(Kind kind, @Nullable String playerName) {
        this.kind = kind;
        this.playerName = playerName;
    }

    public Kind kind() {
        return kind;
    }

    /** At most one target: a name, @s, @p or @r. */
    public boolean isSingle() {
        return kind != Kind.ALL;
    }

    /** Whether an "@" selector was used (rather than a name). */
    public boolean usesSelector() {
        return kind != Kind.NAME;
    }

    /** The players named, in selector order; selectors need permission 2. */
    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector() && !source.hasPermission(2)) {
            throw EntityArgument.ERROR_SELECTORS_NOT_ALLOWED.create();
        }
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        // Each kind is resolved here without bracketed selector options; Minecraft's selectors can
        // also filter, sort and limit by options such as distance and limit.
        switch (kind) {
            case NAME -> {
                ServerPlayer p = source.getServer().getPlayerList().getPlayerByName(playerName);
                return p == null ? List.of() : List.of(p);
            }
            case SELF -> {
                return source.getEntity() instanceof ServerPlayer p ? List.of(p) : List.of();
            }
            case ALL -> {
                return new ArrayList<>(online);
            }
            case NEAREST -> {
                Vec3 at = source.getPosition();
                return online.stream().min(Comparator.comparingDouble(p -> p.distanceToSqr(at))).map(List::of).orElse(List.of());
            }
            default -> {
                return online.isEmpty() ? List.of() : List.of(online.get(RANDOM.nextInt(online.size())));
            }
        }
    }

    /** The one player named; fails when none is found. */
    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) {
            throw EntityArgument.NO_PLAYERS_FOUND.create();
        }
        return players.get(0);
    }
}
