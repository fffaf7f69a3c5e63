// Working replacement for Brigadier's ArgumentBuilder, also serving as the tree's node: children, requirement, command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    final String name;
    private final Map<String, ArgumentBuilder<S, ?>> children = new LinkedHashMap<>();
    private Predicate<S> requirement = s -> true;
    private Command<S> command;

    ArgumentBuilder(String name) {
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /** Adds a child; one of the same name is merged into as Brigadier does (its command replaced, children added). */
    public T then(ArgumentBuilder<S, ?> child) {
        ArgumentBuilder<S, ?> old = children.putIfAbsent(child.name, child);
        if (old != null && old != child) {
            if (child.command != null) old.command = child.command;
            child.children.values().forEach(old::then);
        }
        return self();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return self();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return self();
    }

    public Command<S> getCommand() {
        return command;
    }

    /**
     * The child that takes the word for this source, a literal before any argument (whose value
     * goes into args); null when none does, or the argument's parse error when one was tried.
     */
    public ArgumentBuilder<S, ?> step(String word, S source, Map<String, Object> args) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> literal = children.get(word);
        if (literal instanceof LiteralArgumentBuilder && literal.requirement.test(source)) return literal;
        CommandSyntaxException bad = null;
        for (ArgumentBuilder<S, ?> c : children.values()) {
            if (!(c instanceof RequiredArgumentBuilder<?, ?> a) || !c.requirement.test(source)) continue;
            try {
                args.put(c.name, a.parse(word));
                return c;
            } catch (CommandSyntaxException e) {
                bad = e;
            }
        }
        if (bad != null) throw bad;
        return null;
    }
}
