/*
 * Each test starts a fresh ConsoleProxy that prints into one buffer, feeds it lines through run
 * and checks the printed text, so the assertions depend on exact message wording and on the
 * "[name] text" form. Tests that change settings rewrite config.yml on disk and reload it from the
 * console. After each test the plugin folder is removed, so the next start writes it again.
 */
package me.tormetia.holaantispam;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.stub.ConsoleProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import me.tormetia.holaantispam.command.HolaAntiSpamCommand;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the plugin in the stand-in proxy, from target/ (see the pom), and reads what it prints.
 * Spam scores outlive a proxy, so each test has its own player names.
 */
class HolaAntiSpamTest {
    private final Path config = Path.of("plugins/HolaAntiSpam/config.yml");
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private ConsoleProxy proxy;

    @BeforeEach
    void start() {
        // The constructor already fires initialization, so config.yml and the load message exist
        // before any test body runs.
        proxy = new ConsoleProxy(HolaAntiSpam.class, new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void removePlugins() {
        // Files are deleted first and the folders after, because File.delete removes no folder
        // that still has content. By this point config.yml may be an empty directory, which delete
        // also removes.
        File folder = config.getParent().toFile();
        for (File file : folder.listFiles()) file.delete();
        folder.delete();
        folder.getParentFile().delete();
    }

    private String run(String... lines) {
        printed.reset();
        for (String line : lines) proxy.handle(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    private void edit(String from, String to) throws IOException {
        // The from text must match the file exactly; otherwise nothing changes and the reload
        // keeps the old setting.
        Files.writeString(config, Files.readString(config).replace(from, to));
        run("/holaantispam reload");
    }

    @Test
    void startCopiesAndLoadsConfig() {
        assertTrue(Files.isRegularFile(config));
        assertTrue(printed.toString(StandardCharsets.UTF_8).contains("[console] [HolaAntiSpam] [✓] Configuration loaded successfully!"));
    }

    @Test
    void chatIsThrottled() throws IOException {
        // chat2 joins first so that it sees chat1's accepted message; the second chat1 line falls
        // inside the 2000 ms cooldown.
        String out = run("chat2: hello", "chat1: hi", "chat1: again");
        assertTrue(out.contains("[chat2] <chat1> hi"));
        assertTrue(out.contains("[chat1] [HolaAntiSpam] [✕] Please wait before sending another message."));
        assertFalse(out.contains("again"));

        edit("cooldown-ms: 2000", "cooldown-ms: 0");
        // Counting the earlier cooldown denial, the repeated hi and the 101 x's raise the score to
        // 3. Then fine, b and c bring it down to 0, where d and the command leave it.
        out = run("chat1: hi", "chat1: " + "x".repeat(101), "chat1: fine", "chat1: b", "chat1: c", "chat1: d", "chat1: /holaantispam");
        assertTrue(out.contains("[chat1] [HolaAntiSpam] [✕] Repeated messages are not allowed."));
        assertTrue(out.contains("[chat1] [HolaAntiSpam] [✕] Message exceeds maximum length of 100 characters."));
        // Three violations, less one for each accepted message and command, but never below 0.
        assertTrue(out.contains("[chat2] <chat1> fine") && out.contains("Your spam score: 0/3"));

        out = run("grant chat3 holaantispam.bypass", "chat3: " + "x".repeat(101), "chat3: " + "x".repeat(101));
        assertFalse(out.contains("[✕]"));
    }

    @Test
    void commandsAreThrottledButNotTheConsole() {
        // The second command falls inside the command cooldown, so the status appears once and the
        // refusal prints last.
        String out = run("cmd1: /holaantispam", "cmd1: /holaantispam");
        assertTrue(out.endsWith("[cmd1] [HolaAntiSpam] [✕] Please wait before executing another command.\n"));
        assertTrue(out.indexOf("Status") == out.lastIndexOf("Status"));

        out = run("/holaantispam", "/holaantispam");
        assertTrue(out.indexOf("Version") != out.lastIndexOf("Version"));
    }

    @Test
    void alertFromThreshold() throws IOException {
        // The first line is accepted and each quick repeat is a violation, so spam1 ends at 2,
        // under the threshold of 3.
        String out = run("grant alert1 holaantispam.admin", "spam1: buy gold", "spam1: buy gold", "spam1: buy gold");
        assertFalse(out.contains("SPAM ALERT"));

        // A score of 3 reaches the threshold, so alert1 and the console get the alert, but spam1
        // does not.
        out = run("spam1: buy gold");
        assertTrue(out.contains("[alert1] [HolaAntiSpam] ╔══════════════╗"));
        assertTrue(out.contains("[console] [HolaAntiSpam] ╔═══════════════╗"));
        assertFalse(out.contains("[spam1] [HolaAntiSpam] ╔"));
        assertTrue(out.contains("Player: spam1\n[HolaAntiSpam] ╠ Message: buy gold\n"));

        edit("enable: true", "enable: false");
        out = run("spam1: buy gold");
        assertTrue(out.contains("[alert1] [HolaAntiSpam] ╔") && !out.contains("[console] [HolaAntiSpam] ╔"));
    }

    @Test
    void statusShowsScoreOrInfo() {
        // One a is accepted, the next two are violations, and the command then takes one off,
        // leaving 1.
        assertTrue(run("stat1: a", "stat1: a", "stat1: a", "stat1: /holaantispam").contains("[stat1] Your spam score: 1/3"));
        String out = run("/holaantispam");
        assertTrue(out.contains("[console] Version: 1.0.1\n[console] Author: ExampleAuthor\n"));
    }

    @Test
    void reloadNeedsPermission() throws IOException {
        Files.writeString(config, Files.readString(config).replace("threshold: 3", "threshold: 5"));
        String out = run("reload1: /holaantispam reload", "reload2: /holaantispam");
        // hasPermission fails, so the proxy refuses the command before the plugin's own message is
        // reached; the direct execute call below reaches it.
        assertTrue(out.contains("[reload1] Unknown or refused command: holaantispam reload"));
        assertTrue(out.contains("Your spam score: 0/3"));

        HolaAntiSpamCommand command = new HolaAntiSpamCommand((HolaAntiSpam) proxy.getPlugin());
        printed.reset();
        command.execute(new SimpleCommand.Invocation(proxy.player("reload1"), new String[] {"reload"}));
        assertTrue(printed.toString(StandardCharsets.UTF_8).contains("[reload1] [HolaAntiSpam] [✕] You do not have permission to use this command!"));

        out = run("grant reload3 holaantispam.admin", "reload3: /holaantispam reload", "reload4: /holaantispam");
        assertTrue(out.contains("[reload3] [HolaAntiSpam] [✓] Configuration reloaded successfully!"));
        assertTrue(out.contains("[console] [HolaAntiSpam] [✓] Configuration reloaded by reload3"));
        // The reload by reload3 picked up the threshold of 5 written to disk earlier.
        assertTrue(out.contains("Your spam score: 0/5"));
    }

    @Test
    void configDefaultsAndFailedLoad() throws IOException {
        Files.writeString(config, "chat:\n  max-length: 5\n");
        run("/holaantispam reload");
        // toolong has 7 characters, which is over 5, and one of the quick ok lines trips the
        // cooldown.
        String out = run("cfg1: toolong", "cfg1: ok", "cfg1: ok");
        assertTrue(out.contains("[cfg1] [HolaAntiSpam] [✕] Message exceeds maximum length of 5 characters."));
        // chat.cooldown-ms is missing beside max-length and falls back to 2000.
        assertTrue(out.contains("[cfg1] [HolaAntiSpam] [✕] Please wait before sending another message."));

        Files.delete(config);
        Files.createDirectory(config);
        assertTrue(run("/holaantispam reload").contains("[console] [HolaAntiSpam] [✕] Failed to load config.yml"));
        // The failed reload keeps the limit of 5 from the previous load.
        assertTrue(run("cfg2: toolong").contains("length of 5 characters"));
    }
}
