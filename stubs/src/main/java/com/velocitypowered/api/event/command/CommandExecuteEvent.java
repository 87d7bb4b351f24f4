package com.velocitypowered.api.event.command;

import com.velocitypowered.api.command.CommandSource;

/** Stand-in for Velocity's CommandExecuteEvent: a command, without its slash, that a listener may deny. */
public class CommandExecuteEvent {
    private final CommandSource commandSource;
    private final String command;
    private CommandResult result = new CommandResult(true);

    public CommandExecuteEvent(CommandSource commandSource, String command) {
        this.commandSource = commandSource;
        this.command = command;
    }

    public CommandSource getCommandSource() {
        return commandSource;
    }

    public String getCommand() {
        return command;
    }

    public CommandResult getResult() {
        return result;
    }

    public void setResult(CommandResult result) {
        this.result = result;
    }

    /**
     * Only allow or deny exist here; Velocity's CommandResult can also forward or replace the
     * command.
     */
    public record CommandResult(boolean isAllowed) {
        public static CommandResult denied() {
            return new CommandResult(false);
        }
    }
}
