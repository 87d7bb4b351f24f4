package me.tormetia.holaantispam.manager;

import com.velocitypowered.api.proxy.Player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.tormetia.holaantispam.HolaAntiSpam;
import me.tormetia.holaantispam.config.ConfigManager;

import net.kyori.adventure.text.Component;

/**
 * Counts a spam score per player UUID. The scores are shared by every instance, so the command
 * shows what the listeners counted.
 */
public class SpamManager {
    private static final Map<UUID, Integer> spamScores = new ConcurrentHashMap<>();
    private final HolaAntiSpam plugin;

    public SpamManager(HolaAntiSpam plugin){
        this.plugin = plugin;
    }

    /**
     * Tells the player, adds one to their score and, from the threshold on, alerts every online
     * notify holder and, with logging enabled, the console.
     */
    public void handleSpam(Player player, String violationMessage, String message){
        ConfigManager config = plugin.getConfigManager();
        player.sendMessage(plugin.getMiniMessage().deserialize(violationMessage));
        if (spamScores.merge(player.getUniqueId(), 1, Integer::sum) < config.getSpamThreshold()) return;

        Component playerAlert = fillAlert(config.getSpamPlayerAlert(), player, message);
        for (Player online : plugin.getServer().getAllPlayers()) {
            if (online.hasPermission(config.getNotifyPermission())) {
                online.sendMessage(playerAlert);
            }
        }
        // Sent directly: logConsole would also replace the token inside the player's text.
        if (config.isLoggingEnabled()) {
            plugin.getServer().getConsoleCommandSource().sendMessage(fillAlert(config.getSpamConsoleAlert(), player, message));
        }
    }

    private Component fillAlert(String alert, Player player, String message) {
        return plugin.getMiniMessage().deserialize(alert.replace("<player>", player.getUsername()).replace("<message>", message));
    }

    public void reduceSpamScore(UUID uuid){
        spamScores.computeIfPresent(uuid, (key, score) -> Math.max(0, score - 1));
    }

    public int getSpamScore(UUID uuid){
        return spamScores.getOrDefault(uuid, 0);
    }
}
