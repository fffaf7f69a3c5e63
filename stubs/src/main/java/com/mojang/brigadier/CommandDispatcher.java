// Working replacement for Brigadier's CommandDispatcher: merges registered trees, parses and runs a typed line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /** Adds the tree under the root; a root literal of the same name is merged into. */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs a line (no leading slash) as the source, word by word down the tree; returns the command's result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        ArgumentBuilder<S, ?> node = root;
        String read = "";
        for (String word : input.strip().split(" +")) {
            ArgumentBuilder<S, ?> next;
            try {
                next = node.step(word, source, args);
            } catch (CommandSyntaxException e) {
                throw error(e.getMessage(), read);
            }
            if (next == null) throw error(node == root ? "Unknown command" : "Incorrect argument for command", read);
            read += word + " ";
            node = next;
        }
        if (node.getCommand() == null) throw error("Unknown command", read.stripTrailing());
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    // Brigadier's message with its context: the position and up to 10 characters read before it.
    private static CommandSyntaxException error(String message, String read) {
        String seen = read.length() > 10 ? "..." + read.substring(read.length() - 10) : read;
        return new CommandSyntaxException(message + " at position " + read.length() + ": " + seen + "<--[HERE]");
    }
}
