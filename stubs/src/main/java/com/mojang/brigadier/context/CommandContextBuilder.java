// Stand-in for Mojang's Brigadier: CommandContextBuilder.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The context as the parser builds it; {@link #build} makes the {@link CommandContext}. */
public class CommandContextBuilder<S> {
    private final Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
    private final CommandNode<S> rootNode;
    private final List<ParsedCommandNode<S>> nodes = new ArrayList<>();
    private final CommandDispatcher<S> dispatcher;
    private S source;
    private Command<S> command;
    private CommandContextBuilder<S> child;
    private StringRange range;
    private RedirectModifier<S> modifier;
    private boolean forks;

    /** An empty context starting at {@code start} from {@code rootNode}. */
    public CommandContextBuilder(CommandDispatcher<S> dispatcher, S source, CommandNode<S> rootNode, int start) {
        this.rootNode = rootNode;
        this.dispatcher = dispatcher;
        this.source = source;
        this.range = StringRange.at(start);
    }

    /** Sets the source. */
    public CommandContextBuilder<S> withSource(S source) {
        this.source = source;
        return this;
    }

    /** Who runs the command. */
    public S getSource() {
        return source;
    }

    /** The node parsing started from. */
    public CommandNode<S> getRootNode() {
        return rootNode;
    }

    /** Adds a parsed argument. */
    public CommandContextBuilder<S> withArgument(String name, ParsedArgument<S, ?> argument) {
        arguments.put(name, argument);
        return this;
    }

    /** The parsed arguments by name. */
    public Map<String, ParsedArgument<S, ?>> getArguments() {
        return arguments;
    }

    /** Sets the command to run. */
    public CommandContextBuilder<S> withCommand(Command<S> command) {
        this.command = command;
        return this;
    }

    /** Records a matched node and widens the range over it. */
    public CommandContextBuilder<S> withNode(CommandNode<S> node, StringRange range) {
        nodes.add(new ParsedCommandNode<>(node, range));
        this.range = StringRange.encompassing(this.range, range);
        this.modifier = node.getRedirectModifier();
        this.forks = node.isFork();
        return this;
    }

    /** An independent copy. */
    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(dispatcher, source, rootNode, range.getStart());
        copy.command = command;
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.child = child;
        copy.range = range;
        copy.modifier = modifier;
        copy.forks = forks;
        return copy;
    }

    /** Sets the context of the part after a redirect. */
    public CommandContextBuilder<S> withChild(CommandContextBuilder<S> child) {
        this.child = child;
        return this;
    }

    /** The context after a redirect, or null. */
    public CommandContextBuilder<S> getChild() {
        return child;
    }

    /** The innermost context of the redirect chain. */
    public CommandContextBuilder<S> getLastChild() {
        CommandContextBuilder<S> result = this;
        while (result.getChild() != null) {
            result = result.getChild();
        }
        return result;
    }

    /** The command to run, or null. */
    public Command<S> getCommand() {
        return command;
    }

    /** The nodes matched, in order. */
    public List<ParsedCommandNode<S>> getNodes() {
        return nodes;
    }

    /** The finished context for {@code input}. */
    public CommandContext<S> build(String input) {
        // Unlike Brigadier, which hands the builder's own argument map and node list to the
        // context, this stub copies both, and List.copyOf makes the node list unmodifiable.
        return new CommandContext<>(source, input, new LinkedHashMap<>(arguments), command, rootNode,
                List.copyOf(nodes), range, child == null ? null : child.build(input), modifier, forks);
    }

    /** The dispatcher parsing. */
    public CommandDispatcher<S> getDispatcher() {
        return dispatcher;
    }

    /** The span of the input matched so far. */
    public StringRange getRange() {
        return range;
    }
}
