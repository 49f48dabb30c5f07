// Stand-in for Mojang's Brigadier: CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The command tree and what parses and runs input against it.
 *
 * <p>Parsing walks the tree one space-separated part at a time: at each node the literal child
 * matching the next word is tried, otherwise every argument child; children whose requirement
 * the source fails are skipped. Of several successful branches the one that reads the whole
 * input wins. Running executes the command of the last node matched.
 */
public class CommandDispatcher<S> {
    /** What separates the parts of a command. */
    public static final String ARGUMENT_SEPARATOR = " ";
    /** {@link #ARGUMENT_SEPARATOR} as a char. */
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private static final SimpleCommandExceptionType UNKNOWN_COMMAND =
            new SimpleCommandExceptionType(new LiteralMessage("Unknown command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT =
            new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root;

    /** A dispatcher over the given tree. */
    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    /** A dispatcher with an empty tree. */
    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    /**
     * Adds a command to the root. A command of the same name already there is merged with it
     * (children added, command replaced when the new one has one); the node in the tree is returned.
     */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return root.getChild(build.getName()) instanceof LiteralCommandNode<S> inTree ? inTree : build;
    }

    /** Parses and runs a command line for the source. */
    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    /** Parses and runs the reader's input for the source. */
    public int execute(StringReader input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Runs a parsed command: the command of the last node matched, through any redirects.
     *
     * @return the command's result; for forked commands the number of sources it succeeded for
     * @throws CommandSyntaxException when the input was not fully parsed, no command is there, or
     *         the command throws
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getReader().canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            if (parse.getContext().getRange().isEmpty()) {
                throw UNKNOWN_COMMAND.createWithContext(parse.getReader());
            }
            throw UNKNOWN_ARGUMENT.createWithContext(parse.getReader());
        }
        String command = parse.getReader().getString();
        CommandContext<S> original = parse.getContext().build(command);
        List<CommandContext<S>> contexts = List.of(original);
        int result = 0;
        int successfulForks = 0;
        boolean forked = false;
        boolean foundCommand = false;
        while (!contexts.isEmpty()) {
            List<CommandContext<S>> next = new ArrayList<>();
            for (CommandContext<S> context : contexts) {
                CommandContext<S> child = context.getChild();
                if (child != null) {
                    forked |= context.isForked();
                    if (!child.hasNodes()) {
                        continue;
                    }
                    foundCommand = true;
                    RedirectModifier<S> modifier = context.getRedirectModifier();
                    if (modifier == null) {
                        next.add(child.copyFor(context.getSource()));
                        continue;
                    }
                    try {
                        for (S source : modifier.apply(context)) {
                            next.add(child.copyFor(source));
                        }
                    } catch (CommandSyntaxException e) {
                        if (!forked) {
                            throw e;
                        }
                    }
                } else if (context.getCommand() != null) {
                    foundCommand = true;
                    try {
                        result += context.getCommand().run(context);
                        successfulForks++;
                    } catch (CommandSyntaxException e) {
                        if (!forked) {
                            throw e;
                        }
                    }
                }
            }
            contexts = next;
        }
        if (!foundCommand) {
            throw UNKNOWN_COMMAND.createWithContext(parse.getReader());
        }
        return forked ? successfulForks : result;
    }

    /** Parses a command line for the source without running it. */
    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    /** Parses the reader's input, from its cursor, for the source without running it. */
    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(this, source, root, command.getCursor());
        return parseNodes(root, command, context);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader,
            CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) {
                continue;
            }
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw EXPECTED_SEPARATOR.createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                reader.setCursor(cursor);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(child.getRedirect() == null ? 2 : 1)) {
                reader.skip();
                if (child.getRedirect() != null) {
                    CommandContextBuilder<S> childContext =
                            new CommandContextBuilder<>(this, source, child.getRedirect(), reader.getCursor());
                    ParseResults<S> parse = parseNodes(child.getRedirect(), reader, childContext);
                    context.withChild(parse.getContext());
                    return new ParseResults<>(context, parse.getReader(), parse.getExceptions());
                }
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (potentials.isEmpty()) {
            return new ParseResults<>(contextSoFar, originalReader, errors);
        }
        if (potentials.size() > 1) {
            potentials.sort((a, b) -> {
                int byInput = Boolean.compare(a.getReader().canRead(), b.getReader().canRead());
                if (byInput != 0) {
                    return byInput;
                }
                return Boolean.compare(!a.getExceptions().isEmpty(), !b.getExceptions().isEmpty());
            });
        }
        return potentials.get(0);
    }

    /**
     * The usage of each child of {@code node} the source may use, in Brigadier's short form:
     * literals as themselves, arguments as {@code <name>}; a part that may be left out (its
     * parent runs a command by itself) in {@code [ ]}; several choices as {@code (a|b)}, or
     * {@code [a|b]} when the node runs a command by itself; a redirect as {@code -> target}, or
     * {@code ...} when it leads back to the root.
     */
    public Map<CommandNode<S>, String> getSmartUsage(CommandNode<S> node, S source) {
        Map<CommandNode<S>, String> result = new LinkedHashMap<>();
        boolean optional = node.getCommand() != null;
        for (CommandNode<S> child : node.getChildren()) {
            String usage = smartUsage(child, source, optional, false);
            if (usage != null) {
                result.put(child, usage);
            }
        }
        return result;
    }

    private String smartUsage(CommandNode<S> node, S source, boolean optional, boolean deep) {
        if (!node.canUse(source)) {
            return null;
        }
        String self = optional ? "[" + node.getUsageText() + "]" : node.getUsageText();
        if (deep) {
            return self;
        }
        if (node.getRedirect() != null) {
            String target = node.getRedirect() == root ? "..." : "-> " + node.getRedirect().getUsageText();
            return self + ARGUMENT_SEPARATOR + target;
        }
        boolean childOptional = node.getCommand() != null;
        List<CommandNode<S>> children = node.getChildren().stream().filter(c -> c.canUse(source)).toList();
        if (children.size() == 1) {
            String usage = smartUsage(children.get(0), source, childOptional, childOptional);
            if (usage != null) {
                return self + ARGUMENT_SEPARATOR + usage;
            }
        } else if (children.size() > 1) {
            StringBuilder b = new StringBuilder(childOptional ? "[" : "(");
            for (int i = 0; i < children.size(); i++) {
                if (i > 0) {
                    b.append('|');
                }
                b.append(children.get(i).getUsageText());
            }
            b.append(childOptional ? "]" : ")");
            return self + ARGUMENT_SEPARATOR + b;
        }
        return self;
    }

    /** The root of the tree; its children are the commands. */
    public RootCommandNode<S> getRoot() {
        return root;
    }
}
