// Stand-in for Mojang's Brigadier: CommandContext.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

/**
 * What a running command sees: the source, the parsed arguments by name, the input and the nodes
 * matched. A redirect leaves the rest of the command in {@link #getChild()}.
 */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, ParsedArgument<S, ?>> arguments;
    private final Command<S> command;
    private final CommandNode<S> rootNode;
    private final List<ParsedCommandNode<S>> nodes;
    private final StringRange range;
    private final CommandContext<S> child;
    private final RedirectModifier<S> modifier;
    private final boolean forks;

    /** A context; normally made by {@link CommandContextBuilder#build}. */
    public CommandContext(S source, String input, Map<String, ParsedArgument<S, ?>> arguments, Command<S> command,
            CommandNode<S> rootNode, List<ParsedCommandNode<S>> nodes, StringRange range, CommandContext<S> child,
            RedirectModifier<S> modifier, boolean forks) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
        this.rootNode = rootNode;
        this.nodes = nodes;
        this.range = range;
        this.child = child;
        this.modifier = modifier;
        this.forks = forks;
    }

    /** The same context with another source. */
    public CommandContext<S> copyFor(S source) {
        if (this.source == source) {
            return this;
        }
        return new CommandContext<>(source, input, arguments, command, rootNode, nodes, range, child, modifier, forks);
    }

    /** The context of the part after a redirect, or null. */
    public CommandContext<S> getChild() {
        return child;
    }

    /** The innermost context of the redirect chain. */
    public CommandContext<S> getLastChild() {
        CommandContext<S> result = this;
        while (result.getChild() != null) {
            result = result.getChild();
        }
        return result;
    }

    /** The command of the last node matched, or null. */
    public Command<S> getCommand() {
        return command;
    }

    /** Who runs the command. */
    public S getSource() {
        return source;
    }

    /**
     * The value of the named argument.
     *
     * @throws IllegalArgumentException when there is no such argument or it holds another type
     */
    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        ParsedArgument<S, ?> argument = arguments.get(name);
        if (argument == null) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object result = argument.getResult();
        if (box(clazz).isInstance(result)) {
            return (V) result;
        }
        throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                + result.getClass().getSimpleName() + ", not " + clazz);
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == boolean.class) return Boolean.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        return c;
    }

    /** The redirect modifier of the last node matched, or null. */
    public RedirectModifier<S> getRedirectModifier() {
        return modifier;
    }

    /** The span of the input this context covers. */
    public StringRange getRange() {
        return range;
    }

    /** The whole input. */
    public String getInput() {
        return input;
    }

    /** The node parsing started from. */
    public CommandNode<S> getRootNode() {
        return rootNode;
    }

    /** The nodes matched, in order. */
    public List<ParsedCommandNode<S>> getNodes() {
        return nodes;
    }

    /** Whether any node was matched. */
    public boolean hasNodes() {
        return !nodes.isEmpty();
    }

    /** Whether the last node forks (runs the rest once per source, failures not fatal). */
    public boolean isForked() {
        return forks;
    }
}
