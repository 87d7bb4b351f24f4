/*
 * Screens each chat message from players without the bypass permission against three checks in
 * order: a per-player cooldown, a repeat of the last accepted message, and a maximum length. The
 * first failing check denies the message and passes it to SpamManager.handleSpam with the matching
 * violation text. A message that passes all three is recorded and the player's spam score is
 * reduced.
 */
package me.tormetia.holaantispam.listener;

import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.proxy.Player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.tormetia.holaantispam.HolaAntiSpam;
import me.tormetia.holaantispam.manager.SpamManager;

public class ChatListener {
    private final HolaAntiSpam plugin;
    private final SpamManager spamManager;
    /**
     * Time and text of each player's last accepted message; denied messages never update them, so
     * a blocked attempt does not restart the cooldown.
     */
    private final Map<UUID, Long> lastChatTime;
    private final Map<UUID, String> lastMessage;

    public ChatListener(HolaAntiSpam plugin){
        this.plugin = plugin;
        this.spamManager = new SpamManager(plugin);
        this.lastChatTime = new ConcurrentHashMap<>();
        this.lastMessage = new ConcurrentHashMap<>();
    }

    @Subscribe
    public void onPlayerChat(PlayerChatEvent event){
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        if (player.hasPermission(plugin.getConfigManager().getBypassPermission())) return;

        long currentTime = System.currentTimeMillis();
        String message = event.getMessage();
        // With the 2000 ms default, a message 1500 ms after the last accepted one is denied, while
        // one at exactly 2000 ms passes because the test is strictly less-than.
        if (lastChatTime.containsKey(uuid) && (currentTime - lastChatTime.get(uuid) < plugin.getConfigManager().getChatCooldown())){
            event.setResult(PlayerChatEvent.ChatResult.denied());
            spamManager.handleSpam(player, plugin.getConfigManager().getCooldownViolationMessage(), message);
            return;
        }
        // Exact, case-sensitive comparison, made only against the last accepted text.
        if (lastMessage.containsKey(uuid) && lastMessage.get(uuid).equals(message)){
            event.setResult(PlayerChatEvent.ChatResult.denied());
            spamManager.handleSpam(player, plugin.getConfigManager().getRepeatedViolationMessage(), message);
            return;
        }
        if (message.length() > plugin.getConfigManager().getMaxMessageLength()){
            event.setResult(PlayerChatEvent.ChatResult.denied());
            spamManager.handleSpam(player, plugin.getConfigManager().getLengthViolationMessage().replace("<length>", String.valueOf(plugin.getConfigManager().getMaxMessageLength())), message);
            return;
        }

        lastChatTime.put(uuid, currentTime);
        lastMessage.put(uuid, message);
        spamManager.reduceSpamScore(uuid);
    }
}
