/*
 * Handles the plugin's command: a single argument of reload, in any letter case, re-reads the
 * configuration, and any other arguments show a status panel. Velocity first calls hasPermission,
 * which gates only the reload form, so the status view stays open to every source; execute then
 * checks the reload permission again before acting. All replies are MiniMessage strings, taken
 * from ConfigManager or built inline, and deserialized before sending.
 */
package me.tormetia.holaantispam.command;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;

import me.tormetia.holaantispam.HolaAntiSpam;
import me.tormetia.holaantispam.manager.SpamManager;

import net.kyori.adventure.text.minimessage.MiniMessage;

public class HolaAntiSpamCommand implements SimpleCommand {
    private final HolaAntiSpam plugin;
    private final SpamManager spamManager;
    private final MiniMessage miniMessage;
    private final String pluginAuthor = "ExampleAuthor";
    private final String pluginVersion = "1.0.1";

    public HolaAntiSpamCommand(HolaAntiSpam plugin){
        this.plugin = plugin;
        // Builds its own SpamManager rather than receiving one, so the score shown by the status
        // view comes from this instance.
        this.spamManager = new SpamManager(plugin);
        this.miniMessage = plugin.getMiniMessage();
    }

    @Override
    public void execute(Invocation invocation) {
        CommandSource source = invocation.source();
        String[] args = invocation.arguments();

        // Exactly one argument is needed: "reload now" has two arguments and falls through to the
        // status view instead.
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            if (!source.hasPermission(plugin.getConfigManager().getReloadPermission())) {
                source.sendMessage(miniMessage.deserialize(plugin.getConfigManager().getNoPermissionMessage()));
                return;
            }
            // Reloading happens before the confirmation text is read, so the reply uses the
            // messages.reload value from the freshly loaded file.
            plugin.getConfigManager().loadConfig();
            source.sendMessage(miniMessage.deserialize(plugin.getConfigManager().getReloadMessage()));
            plugin.logConsole("holaantispam<gray>[<green>✓</green>]</gray> <gradient:#0A751A:#14FF38>Configuration reloaded by " + (source instanceof Player ? ((Player) source).getUsername() : "Console") + "</gradient>");
            return;
        }

        // A player sees their score against spam.threshold, e.g. "1/3" with the default threshold;
        // the console and other non-player sources get the version and author lines instead.
        if (source instanceof Player) {
            Player player = (Player) source;
            int spamScore = spamManager.getSpamScore(player.getUniqueId());
            source.sendMessage(miniMessage.deserialize("<gradient:dark_aqua:aqua>-----=[ HolaAntiSpam Status ]=-----</gradient>"));
            source.sendMessage(miniMessage.deserialize("<aqua>Your spam score: <yellow>" + spamScore + "/" + plugin.getConfigManager().getSpamThreshold() + "</yellow></aqua>"));
        } else {
            source.sendMessage(miniMessage.deserialize("<gradient:dark_aqua:aqua>-----=[ HolaAntiSpam ]=-----</gradient>"));
            source.sendMessage(miniMessage.deserialize("<aqua>Version: <yellow>" + pluginVersion + "</yellow></aqua>"));
            source.sendMessage(miniMessage.deserialize("<aqua>Author: <yellow>" + pluginAuthor + "</yellow></aqua>"));
            source.sendMessage(miniMessage.deserialize("<aqua>Description: <yellow>A professional anti-spam plugin for Velocity.</yellow></aqua>"));
        }
    }

    @Override
    public boolean hasPermission(Invocation invocation) {
        if (invocation.arguments().length == 1 && invocation.arguments()[0].equalsIgnoreCase("reload")) {
            return invocation.source().hasPermission(plugin.getConfigManager().getReloadPermission());
        }
        // Anything other than the reload form is allowed for every source.
        return true;
    }
}
