// Stand-in for Mojang's Brigadier: ArgumentBuilder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.SingleRedirectModifier;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/**
 * Builds a command node: its children ({@code then}), its command ({@code executes}), its
 * requirement ({@code requires}) and an optional redirect.
 *
 * @param <T> the concrete builder, returned by the chained calls
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;
    private CommandNode<S> target;
    private RedirectModifier<S> modifier;
    private boolean forks;

    /** This builder, typed as the concrete builder. */
    protected abstract T getThis();

    /** Adds the node the other builder builds as a child. */
    public T then(ArgumentBuilder<S, ?> argument) {
        return then(argument.build());
    }

    /** Adds a child node. */
    public T then(CommandNode<S> argument) {
        if (target != null) {
            throw new IllegalStateException("Cannot add children to a redirected node");
        }
        arguments.addChild(argument);
        return getThis();
    }

    /** The children added so far. */
    public Collection<CommandNode<S>> getArguments() {
        return arguments.getChildren();
    }

    /** Sets what runs when the input ends on this node. */
    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    /** The command set, or null. */
    public Command<S> getCommand() {
        return command;
    }

    /** Sets the test a source must pass for the node to be matched at all. */
    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    /** The requirement; by default every source passes. */
    public Predicate<S> getRequirement() {
        return requirement;
    }

    /** Continues parsing at {@code target} after this node. */
    public T redirect(CommandNode<S> target) {
        return forward(target, null, false);
    }

    /** Continues parsing at {@code target}, running the rest with the source the modifier gives. */
    public T redirect(CommandNode<S> target, SingleRedirectModifier<S> modifier) {
        // In this stub a modifier that returns null makes List.of throw NullPointerException,
        // unlike Brigadier, which wraps the result in a singleton list that accepts null.
        return forward(target, modifier == null ? null : c -> List.of(modifier.apply(c)), false);
    }

    /** Continues parsing at {@code target}, running the rest once for each source the modifier gives. */
    public T fork(CommandNode<S> target, RedirectModifier<S> modifier) {
        return forward(target, modifier, true);
    }

    /** Sets the redirect target, modifier and whether it forks. */
    public T forward(CommandNode<S> target, RedirectModifier<S> modifier, boolean fork) {
        if (!arguments.getChildren().isEmpty()) {
            throw new IllegalStateException("Cannot forward a node with children");
        }
        this.target = target;
        this.modifier = modifier;
        this.forks = fork;
        return getThis();
    }

    /** The redirect target, or null. */
    public CommandNode<S> getRedirect() {
        return target;
    }

    /** The redirect modifier, or null. */
    public RedirectModifier<S> getRedirectModifier() {
        return modifier;
    }

    /** Whether the redirect forks. */
    public boolean isFork() {
        return forks;
    }

    /** Makes the node with its children. */
    public abstract CommandNode<S> build();
}
