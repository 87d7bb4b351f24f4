package com.velocitypowered.stub;

import com.google.inject.Guice;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the Velocity proxy: loads one plugin as Velocity would, then takes lines from standard
 * input. "NAME: text" chats as player NAME, "NAME: /command" and "/command" run a command as NAME or
 * as the console, "grant NAME permission" gives NAME a permission. What anyone receives is printed
 * as "[NAME] text".
 */
public class ConsoleProxy implements ProxyServer {
    private final PrintStream out;
    private final EventManager eventManager = new EventManager();
    private final CommandManager commandManager = new CommandManager(eventManager);
    private final Map<String, ProxyPlayer> players = new LinkedHashMap<>();
    private final CommandSource console = new Source("console");
    private final Object plugin;

    public ConsoleProxy(Class<?> pluginClass, PrintStream out) {
        this.out = out;
        Logger logger = LoggerFactory.getLogger(pluginClass.getAnnotation(Plugin.class).id());
        plugin = Guice.createInjector(binder -> {
            binder.bind(ProxyServer.class).toInstance(this);
            binder.bind(Logger.class).toInstance(logger);
        }).getInstance(pluginClass);
        eventManager.register(plugin, plugin);
        eventManager.fire(new ProxyInitializeEvent());
    }

    public static void main(String[] args) throws Exception {
        ConsoleProxy proxy = new ConsoleProxy(Class.forName(args[0]), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            proxy.handle(line);
        }
    }

    public void handle(String line) {
        String[] words = line.split(" ", 3);
        int colon = line.indexOf(": ");
        if (line.startsWith("/")) {
            commandManager.execute(console, line.substring(1));
        } else if (words.length == 3 && words[0].equals("grant")) {
            player(words[1]).permissions.add(words[2]);
        } else if (colon < 1) {
            out.println("Lines: NAME: text | NAME: /command | /command | grant NAME permission");
        } else if (line.startsWith("/", colon + 2)) {
            commandManager.execute(player(line.substring(0, colon)), line.substring(colon + 3));
        } else {
            ProxyPlayer player = player(line.substring(0, colon));
            String text = line.substring(colon + 2);
            if (eventManager.fire(new PlayerChatEvent(player, text)).getResult().isAllowed()) {
                // Allowed chat is echoed to every joined player, whereas Velocity passes chat on
                // to the player's backend server instead of broadcasting it.
                players.values().forEach(p -> p.sendMessage(Component.text("<" + player.name + "> " + text)));
            }
        }
    }

    /** The online player of that name, who joins on first mention. */
    public ProxyPlayer player(String name) {
        // Players join on first mention and never leave, whereas Velocity removes players who
        // disconnect.
        return players.computeIfAbsent(name, ProxyPlayer::new);
    }

    public Object getPlugin() {
        return plugin;
    }

    @Override
    public Collection<Player> getAllPlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public CommandSource getConsoleCommandSource() {
        return console;
    }

    @Override
    public CommandManager getCommandManager() {
        return commandManager;
    }

    @Override
    public EventManager getEventManager() {
        return eventManager;
    }

    /** Prints what it receives; as the console it holds every permission. */
    private class Source implements CommandSource {
        final String name;

        Source(String name) {
            this.name = name;
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            // Prints only the plain text, so colours, styles and click or hover parts that
            // Velocity would deliver to a client are dropped.
            out.println("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
        }
    }

    public class ProxyPlayer extends Source implements Player {
        final Set<String> permissions = new HashSet<>();

        ProxyPlayer(String name) {
            super(name);
        }

        @Override
        public boolean hasPermission(String permission) {
            return permissions.contains(permission);
        }

        @Override
        public String getUsername() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            // The UUID is derived from the name alone, so a name keeps the same UUID across
            // proxies, unlike an online-mode Velocity player, whose UUID is that of the player's
            // account.
            return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        }
    }
}
