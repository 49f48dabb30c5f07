// Stand-in for Minecraft's EntityArgument: player names and the @s/@p/@a/@r selectors, resolved from the player list.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** A player argument: one or many players. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    public static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER = new SimpleCommandExceptionType(Component.translatableWithFallback(
            "argument.player.toomany", "Only one player is allowed, but the provided selector allows more than one"));
    public static final SimpleCommandExceptionType NO_PLAYERS_FOUND =
            new SimpleCommandExceptionType(Component.translatableWithFallback("argument.entity.notfound.player", "No player was found"));
    public static final SimpleCommandExceptionType ERROR_SELECTORS_NOT_ALLOWED =
            new SimpleCommandExceptionType(Component.translatableWithFallback("argument.entity.selector.not_allowed", "Selector not allowed"));
    public static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE =
            new SimpleCommandExceptionType(Component.translatableWithFallback("argument.entity.selector.missing", "Missing selector type"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE = new DynamicCommandExceptionType(
            type -> Component.translatableWithFallback("argument.entity.selector.unknown", "Unknown selector type '%s'", type));
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME =
            new SimpleCommandExceptionType(Component.translatableWithFallback("argument.entity.invalid", "Invalid name or UUID"));

    private static final List<String> EXAMPLES = List.of("Player", "@s", "@p", "@a", "@r");

    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    /** Exactly one player. */
    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    /** One or more players. */
    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    /** The players named; fails when there are none. */
    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) {
            throw NO_PLAYERS_FOUND.create();
        }
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector;
        // Selectors need no permission here; Minecraft throws ERROR_SELECTORS_NOT_ALLOWED when a
        // source below permission level 2 uses one.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) {
                throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
            }
            char c = reader.read();
            // Only these four types are known here, and each finds players only; Minecraft also
            // has @e for any entity.
            EntitySelector.Kind kind = switch (c) {
                case 's' -> EntitySelector.Kind.SELF;
                case 'p' -> EntitySelector.Kind.NEAREST;
                case 'a' -> EntitySelector.Kind.ALL;
                case 'r' -> EntitySelector.Kind.RANDOM;
                default -> {
                    reader.setCursor(reader.getCursor() - 1);
                    throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + c);
                }
            };
            // No bracketed selector arguments are read here, so "@a[distance=..5]" fails as an
            // unknown type; Minecraft parses such arguments.
            if (reader.canRead() && reader.peek() != ' ') {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, reader.getRemaining().split(" ", 2)[0]);
            }
            selector = new EntitySelector(kind, null);
        } else {
            while (reader.canRead() && reader.peek() != ' ') {
                reader.skip();
            }
            String name = reader.getString().substring(start, reader.getCursor());
            // A UUID is 36 characters, so it fails here as an invalid name; Minecraft accepts a
            // UUID in place of a name.
            if (name.isEmpty() || name.length() > 16) {
                reader.setCursor(start);
                throw ERROR_INVALID_NAME.createWithContext(reader);
            }
            selector = new EntitySelector(EntitySelector.Kind.NAME, name);
        }
        if (single && !selector.isSingle()) {
            reader.setCursor(start);
            throw ERROR_NOT_SINGLE_PLAYER.createWithContext(reader);
        }
        return selector;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> candidates = new ArrayList<>(List.of("@s", "@p", "@r"));
        if (!single) {
            candidates.add("@a");
        }
        if (context.getSource() instanceof CommandSourceStack source) {
            candidates.addAll(List.of(source.getServer().getPlayerList().getPlayerNamesArray()));
        }
        return SharedSuggestionProvider.suggest(candidates, builder);
    }

    @Override
    public Collection<String> getExamples() {
        return EXAMPLES;
    }
}
