package com.velocitypowered.api.command;

/** Stand-in for Velocity's SimpleCommand: a command that gets its arguments split on spaces. */
public interface SimpleCommand {
    void execute(Invocation invocation);

    boolean hasPermission(Invocation invocation);

    record Invocation(CommandSource source, String[] arguments) {
    }
}
