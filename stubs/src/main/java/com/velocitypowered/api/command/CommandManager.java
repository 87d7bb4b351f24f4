package com.velocitypowered.api.command;

import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.command.CommandExecuteEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;

/** Stand-in for Velocity's CommandManager: holds the registered commands and runs them. */
public class CommandManager {
    private final Map<String, SimpleCommand> commands = new HashMap<>();
    private final EventManager eventManager;

    public CommandManager(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    public void register(String alias, SimpleCommand command) {
        commands.put(alias.toLowerCase(Locale.ROOT), command);
    }

    /** Fires CommandExecuteEvent, then runs the command unless a listener denied it or it refuses the source. */
    public void execute(CommandSource source, String line) {
        if (!eventManager.fire(new CommandExecuteEvent(source, line)).getResult().isAllowed()) return;
        String[] words = line.trim().split(" +");
        SimpleCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        SimpleCommand.Invocation invocation = new SimpleCommand.Invocation(source, Arrays.copyOfRange(words, 1, words.length));
        // Unlike Velocity, which passes a player's unhandled command on to the backend server,
        // this stub only prints a refusal.
        if (command == null || !command.hasPermission(invocation)) {
            source.sendMessage(Component.text("Unknown or refused command: " + line));
            return;
        }
        command.execute(invocation);
    }
}
