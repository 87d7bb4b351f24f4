package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.EventManager;

import java.util.Collection;

/** Stand-in for Velocity's ProxyServer, as handed to a plugin. */
public interface ProxyServer {
    Collection<Player> getAllPlayers();

    CommandSource getConsoleCommandSource();

    CommandManager getCommandManager();

    EventManager getEventManager();
}
