// Stand-in for Mojang's Brigadier: CommandNode.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A node of the command tree: a literal word, an argument or the root. Children are kept by name,
 * in the order they were added; a child added under a name already present is merged into it.
 */
public abstract class CommandNode<S> {
    // The field names children, literals and arguments are read by reflection (ClientCommands).
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Map<String, LiteralCommandNode<S>> literals = new LinkedHashMap<>();
    private final Map<String, ArgumentCommandNode<S, ?>> arguments = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;
    private final RedirectModifier<S> modifier;
    private final boolean forks;
    private Command<S> command;

    /** A node; normally made by an argument builder's {@code build()}. */
    protected CommandNode(Command<S> command, Predicate<S> requirement, CommandNode<S> redirect,
            RedirectModifier<S> modifier, boolean forks) {
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
        this.modifier = modifier;
        this.forks = forks;
    }

    /** What runs when the input ends here, or null. */
    public Command<S> getCommand() {
        return command;
    }

    /** The children, in the order they were added. */
    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    /** The child of that name, or null. */
    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /** The node the rest of the input is parsed from, or null. */
    public CommandNode<S> getRedirect() {
        return redirect;
    }

    /** How a redirect changes the source, or null. */
    public RedirectModifier<S> getRedirectModifier() {
        return modifier;
    }

    /** Whether the redirect forks. */
    public boolean isFork() {
        return forks;
    }

    /** Whether the source meets this node's requirement. */
    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** The requirement a source must meet. */
    public Predicate<S> getRequirement() {
        return requirement;
    }

    /**
     * Adds a child. When a child of that name exists, the new one's command (if any) replaces
     * the old one's and the new one's children are added to it the same way.
     */
    public void addChild(CommandNode<S> node) {
        if (node instanceof RootCommandNode) {
            throw new UnsupportedOperationException("Cannot add a RootCommandNode as a child to any other CommandNode");
        }
        CommandNode<S> existing = children.get(node.getName());
        if (existing != null) {
            if (node.getCommand() != null) {
                existing.command = node.getCommand();
            }
            for (CommandNode<S> grandchild : node.getChildren()) {
                existing.addChild(grandchild);
            }
            return;
        }
        children.put(node.getName(), node);
        if (node instanceof LiteralCommandNode<S> literal) {
            literals.put(node.getName(), literal);
        } else if (node instanceof ArgumentCommandNode<S, ?> argument) {
            arguments.put(node.getName(), argument);
        }
    }

    /**
     * The children worth trying at the reader's cursor: the literal matching the next word if
     * there is one (literals win over arguments), otherwise the arguments.
     */
    public Collection<? extends CommandNode<S>> getRelevantNodes(StringReader input) {
        if (!literals.isEmpty()) {
            int cursor = input.getCursor();
            while (input.canRead() && input.peek() != ' ') {
                input.skip();
            }
            String text = input.getString().substring(cursor, input.getCursor());
            input.setCursor(cursor);
            LiteralCommandNode<S> literal = literals.get(text);
            if (literal != null) {
                return List.of(literal);
            }
        }
        return arguments.values();
    }

    /** The node's name: the literal, or the argument's name. */
    public abstract String getName();

    /** How the node appears in usage text: the literal, or {@code <name>}. */
    public abstract String getUsageText();

    /** Reads this node from the input and records it (and its value) in the context. */
    public abstract void parse(StringReader reader, CommandContextBuilder<S> contextBuilder) throws CommandSyntaxException;
}
