/*
 * Applies a per-player cooldown to commands run by players; console and other sources, and players
 * with the bypass permission, are never checked. A command within command.cooldown-ms of the last
 * allowed one is denied and reported to SpamManager.handleSpam, while an allowed one records its
 * time and reduces the spam score.
 */
package me.tormetia.holaantispam.listener;

import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.command.CommandExecuteEvent;
import com.velocitypowered.api.proxy.Player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.tormetia.holaantispam.HolaAntiSpam;
import me.tormetia.holaantispam.manager.SpamManager;

public class CommandListener {
    private final HolaAntiSpam plugin;
    private final SpamManager spamManager;
    private final Map<UUID, Long> lastCommandTime;

    public CommandListener(HolaAntiSpam plugin){
        this.plugin = plugin;
        this.spamManager = new SpamManager(plugin);
        this.lastCommandTime = new ConcurrentHashMap<>();
    }

    @Subscribe
    public void onCommandExecute(CommandExecuteEvent event){
        if (!(event.getCommandSource() instanceof Player)) return;
        Player player = (Player) event.getCommandSource();
        UUID uuid = player.getUniqueId();

        if (player.hasPermission(plugin.getConfigManager().getBypassPermission())) return;

        long currentTime = System.currentTimeMillis();
        // Only allowed commands refresh the timestamp; with the 1000 ms default, a command 999 ms
        // after the last allowed one is denied and one at 1000 ms runs.
        if (lastCommandTime.containsKey(uuid) && (currentTime - lastCommandTime.get(uuid) < plugin.getConfigManager().getCommandCooldown())){
            event.setResult(CommandExecuteEvent.CommandResult.denied());
            spamManager.handleSpam(player, plugin.getConfigManager().getCommandViolationMessage(), event.getCommand());
            return;
        }

        lastCommandTime.put(uuid, currentTime);
        spamManager.reduceSpamScore(uuid);
    }
}
