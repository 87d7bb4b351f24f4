/*
 * Loads the plugin's YAML configuration into a nested map and serves typed settings from it, each
 * with a built-in default. loadConfig must run before the getters can return values from the file;
 * until it succeeds, or if the file parses to nothing, every getter falls back to its default
 * through getNestedValue. Message getters pass their text through replacePrefix, so each
 * occurrence of the token holaantispam or <prefix> becomes the configured settings.prefix.
 */
package me.tormetia.holaantispam.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import me.tormetia.holaantispam.HolaAntiSpam;

import org.slf4j.Logger;
import org.yaml.snakeyaml.Yaml;

public class ConfigManager {
    private final HolaAntiSpam plugin;
    private final Logger logger;
    /**
     * Parsed root of config.yml; null until loadConfig succeeds and null again if the file is
     * empty, which makes every lookup return its default. A failed reload leaves the previous map
     * in place.
     */
    private Map<String, Object> config;

    public ConfigManager(HolaAntiSpam plugin){
        this.plugin = plugin;
        this.logger = plugin.getLogger();
    }

    public void loadConfig() {
        // The path is relative, so it resolves against the process working directory.
        File configFile = new File("plugins/HolaAntiSpam/config.yml");
        Yaml yaml = new Yaml();

        try {
            // On first run the bundled config.yml is copied out of the classpath; if that resource
            // is absent an empty file is written, which then loads as null and leaves all defaults
            // in force.
            if (!configFile.exists()) {
                Files.createDirectories(configFile.getParentFile().toPath());
                try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml");
                     FileWriter writer = new FileWriter(configFile)) {
                    if (in != null) {
                        byte[] buffer = in.readAllBytes();
                        // Bytes are decoded, and written back, with the platform default charset.
                        writer.write(new String(buffer));
                    }
                }
            }

            try (FileInputStream input = new FileInputStream(configFile)) {
                config = yaml.load(input);
                // Logged after the assignment so replacePrefix already sees the new
                // settings.prefix.
                plugin.logConsole(replacePrefix("holaantispam<gray>[<green>✓</green>]</gray> <gradient:#0A751A:#14FF38>Configuration loaded successfully!</gradient>"));
            }
        } catch (IOException e) {
            // On failure config is untouched, so the prefix here comes from the previous load or
            // the default.
            plugin.logConsole(replacePrefix("holaantispam<gray>[<dark_red>✕</dark_red>]</gray> <red>Failed to load config.yml: " + e.getMessage() + "</red>"));
        }
    }

    /**
     * Example with the default prefix: "holaantispam<red>Hi" becomes
     * "<gradient:dark_aqua:aqua>[HolaAntiSpam]</gradient> <red>Hi".
     */
    private String replacePrefix(String message) {
        String prefix = getPrefix();
        return message.replace("holaantispam", prefix).replace("<prefix>", prefix);
    }

    public String getPrefix() {
        return (String) getNestedValue("settings.prefix", "<gradient:dark_aqua:aqua>[HolaAntiSpam]</gradient> ");
    }

    public String getNotifyPermission() {
        return (String) getNestedValue("settings.notify-permission", "holaantispam.admin");
    }

    public String getBypassPermission() {
        return (String) getNestedValue("settings.bypass-permission", "holaantispam.bypass");
    }

    public String getReloadPermission() {
        return (String) getNestedValue("settings.reload-permission", "holaantispam.admin");
    }

    public long getChatCooldown() {
        // Cast through Number so a YAML integer of any size is accepted; 2000 means a two-second
        // minimum gap between chat messages.
        return ((Number) getNestedValue("chat.cooldown-ms", 2000)).longValue();
    }

    public int getMaxMessageLength() {
        return ((Number) getNestedValue("chat.max-length", 100)).intValue();
    }

    public long getCommandCooldown() {
        return ((Number) getNestedValue("command.cooldown-ms", 1000)).longValue();
    }

    public int getSpamThreshold() {
        return ((Number) getNestedValue("spam.threshold", 3)).intValue();
    }

    public boolean isLoggingEnabled() {
        return (boolean) getNestedValue("logging.enable", true);
    }

    public String getReloadMessage() {
        return replacePrefix((String) getNestedValue("messages.reload", "holaantispam<gray>[<green>✓</green>]</gray> <green>Configuration reloaded successfully!</green>"));
    }

    public String getNoPermissionMessage() {
        return replacePrefix((String) getNestedValue("messages.no-permission", "holaantispam<gray>[<dark_red>✕</dark_red>]</gray> <gradient:dark_red:red>You do not have permission to use this command!</gradient>"));
    }

    /**
     * Each line of the box carries its own prefix token; <player> and <message> are left as
     * placeholders, and this variant copies the player name when clicked.
     */
    public String getSpamPlayerAlert() {
        return replacePrefix((String) getNestedValue("messages.spam.player", "holaantispam<gray>\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557</gray>\nholaantispam<red>\u2551 \u26a0 <dark_red><bold>SPAM ALERT</bold></dark_red> \u26a0 \u2551</red>\nholaantispam<gray>\u2560\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2563</gray>\nholaantispam<gray>\u2560 Player: <yellow><hover:show_text:'<green>Click to copy player name!</green>'><click:copy_to_clipboard:<player>><player></click></hover></yellow>\nholaantispam<gray>\u2560 Message: <white><message></white>\nholaantispam<gray>\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d</gray>\n"));
    }

    public String getSpamConsoleAlert() {
        return replacePrefix((String) getNestedValue("messages.spam.console", "holaantispam<gray>\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557</gray>\nholaantispam<red>\u2551 \u26a0 <dark_red><bold>SPAM ALERT</bold></dark_red> \u26a0 \u2551</red>\nholaantispam<gray>\u2560\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2563</gray>\nholaantispam<gray>\u2560 Player: <yellow><player></yellow>\nholaantispam<gray>\u2560 Message: <white><message></white>\nholaantispam<gray>\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d</gray>\n"));
    }

    public String getCooldownViolationMessage() {
        return replacePrefix((String) getNestedValue("messages.violation.cooldown", "holaantispam<gray>[<dark_red>✕</dark_red>]</gray> <red>Please wait before sending another message.</red>"));
    }

    public String getRepeatedViolationMessage() {
        return replacePrefix((String) getNestedValue("messages.violation.repeated", "holaantispam<gray>[<dark_red>✕</dark_red>]</gray> <red>Repeated messages are not allowed.</red>"));
    }

    public String getLengthViolationMessage() {
        // <length> is left in place for the caller to fill with chat.max-length.
        return replacePrefix((String) getNestedValue("messages.violation.length", "holaantispam<gray>[<dark_red>✕</dark_red>]</gray> <red>Message exceeds maximum length of <length> characters.</red>"));
    }

    public String getCommandViolationMessage() {
        return replacePrefix((String) getNestedValue("messages.violation.command", "holaantispam<gray>[<dark_red>✕</dark_red>]</gray> <red>Please wait before executing another command.</red>"));
    }

    /**
     * Walks a dotted path one map level per segment, e.g. "chat.cooldown-ms" reads
     * config.get("chat") and then .get("cooldown-ms"). If any level is not a map, including a null
     * root or a missing section, or the final value is null, defaultValue is returned; otherwise
     * the stored value is returned as is, whatever its type.
     */
    @SuppressWarnings("unchecked")
    private Object getNestedValue(String path, Object defaultValue) {
        String[] keys = path.split("\\.");
        Object current = config;

        for (String key : keys) {
            if (!(current instanceof Map)) {
                return defaultValue;
            }
            Map<String, Object> map = (Map<String, Object>) current;
            current = map.get(key);
        }

        return current != null ? current : defaultValue;
    }
}
