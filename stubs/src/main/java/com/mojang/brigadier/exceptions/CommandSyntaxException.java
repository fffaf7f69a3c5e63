// Working replacement for Brigadier's CommandSyntaxException: a bad or unknown command, with its message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
