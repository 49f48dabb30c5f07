// Stand-in for Mojang's Brigadier: ParseResults.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

/**
 * What {@link CommandDispatcher#parse} found: the context built, the reader where parsing stopped
 * and the errors of the nodes tried there.
 */
public class ParseResults<S> {
    private final CommandContextBuilder<S> context;
    private final ImmutableStringReader reader;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    /** The outcome of a parse. */
    public ParseResults(CommandContextBuilder<S> context, ImmutableStringReader reader,
            Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.context = context;
        this.reader = reader;
        this.exceptions = exceptions;
    }

    /** An outcome with an empty reader and no errors. */
    public ParseResults(CommandContextBuilder<S> context) {
        this(context, new StringReader(""), Map.of());
    }

    /** The context built; its nodes are those matched. */
    public CommandContextBuilder<S> getContext() {
        return context;
    }

    /** The input, with the cursor where parsing stopped. */
    public ImmutableStringReader getReader() {
        return reader;
    }

    /** The errors of the nodes that failed where parsing stopped. */
    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }
}
