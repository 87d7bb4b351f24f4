/*
 * The proxy builds this object through injection and only later fires the initialization event, so
 * configManager stays null until then; getConfigManager returns null and logConsole fails if
 * called earlier. The command and both listeners are each given this instance, and through it they
 * reach the server, the configuration and the single MiniMessage parser.
 */
package me.tormetia.holaantispam;

import com.google.inject.Inject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.proxy.ProxyServer;

import me.tormetia.holaantispam.command.HolaAntiSpamCommand;
import me.tormetia.holaantispam.config.ConfigManager;
import me.tormetia.holaantispam.listener.ChatListener;
import me.tormetia.holaantispam.listener.CommandListener;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.slf4j.Logger;

/**
 * Main class: on proxy start it loads config.yml and registers the command and both listeners.
 */
@Plugin(id = "holaantispam", name = "HolaAntiSpam", version = "1.0.1", authors = {"ExampleAuthor"})
public class HolaAntiSpam {
    private final ProxyServer server;
    private final Logger logger;
    private final MiniMessage miniMessage = MiniMessage.miniMessage();
    private ConfigManager configManager;

    @Inject
    public HolaAntiSpam(ProxyServer server, Logger logger){
        this.server = server;
        this.logger = logger;
    }

    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event){
        // The configuration is loaded before anything is registered, so the first command or chat
        // event already sees the settings.
        configManager = new ConfigManager(this);
        configManager.loadConfig();
        server.getCommandManager().register("holaantispam", new HolaAntiSpamCommand(this));
        server.getEventManager().register(this, new ChatListener(this));
        server.getEventManager().register(this, new CommandListener(this));
    }

    /**
     * Sends MiniMessage text to the proxy console, with the token "holaantispam" replaced by the
     * configured prefix.
     */
    public void logConsole(String message){
        // The token is replaced before parsing, so the prefix may carry MiniMessage tags. The
        // replacement also hits the token anywhere in the message, including names or text passed
        // in by the caller.
        server.getConsoleCommandSource().sendMessage(miniMessage.deserialize(message.replace("holaantispam", configManager.getPrefix())));
    }

    public ProxyServer getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MiniMessage getMiniMessage() {
        return miniMessage;
    }
}
