package com.ixvivex.bukkit;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Console;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in a temporary folder and loads the plug-in from its plugin.yml, as
 * the console start does; lines are run through the console's own verbs.
 */
abstract class PluginTestBase {

    @TempDir
    Path folder;
    Server server;
    TP plugin;
    Console console;

    /** Writes the bundled config.yml with each "key: value" replacing that key's line, then starts. */
    void start(String... settings) throws Exception {
        String config;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String setting : settings) {
            String key = setting.substring(0, setting.indexOf(':'));
            config = config.replaceFirst("(?m)^(\\s*)" + Pattern.quote(key) + ":.*$", "$1" + Matcher.quoteReplacement(setting));
        }
        Files.createDirectories(data("").toPath());
        Files.writeString(data("config.yml").toPath(), config);
        boot();
    }

    void boot() throws Exception {
        server = new Server(folder.toFile());
        plugin = (TP) server.loadPlugin();
        server.enablePlugin(plugin);
        console = new Console(server);
    }

    /** Disables the plug-in, as a server stop does, and loads it again in a new server. */
    void restart() throws Exception {
        server.disablePlugin(plugin);
        boot();
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.disablePlugin(plugin);
        }
    }

    File data(String name) {
        return folder.resolve("plugins/TPHome").resolve(name).toFile();
    }

    String read(String name) throws Exception {
        return Files.readString(data(name).toPath());
    }

    Player join(String name) {
        return server.join(name, false);
    }

    Player joinOp(String name) {
        return server.join(name, true);
    }

    void run(String... lines) {
        for (String line : lines) {
            console.run(line);
        }
    }

    /** Asserts that the player was sent a message containing the text, then forgets what was sent. */
    void assertHeard(Player player, String text) {
        List<String> heard = new ArrayList<>();
        player.getReceived().forEach(message -> heard.add(ChatColor.stripColor(message)));
        player.getReceived().clear();
        assertTrue(heard.stream().anyMatch(message -> message.contains(text)), () -> "'" + text + "' not in " + heard);
    }

    boolean heard(Player player, String text) {
        return player.getReceived().stream().anyMatch(message -> ChatColor.stripColor(message).contains(text));
    }

    /** The open menu's title without colours, or null. */
    String menu(Player player) {
        return player.getOpenInventory() == null ? null : ChatColor.stripColor(player.getOpenInventory().getTitle());
    }

    /** The name shown in a slot of the open menu, without colours. */
    String slot(Player player, int slot) {
        ItemStack item = player.getOpenInventory().getTopInventory().getItem(slot);
        return item == null ? null : ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }

    int count(Player player, Material material) {
        return Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull)
                .filter(item -> item.getType() == material).mapToInt(ItemStack::getAmount).sum();
    }

    long homeCooldown(Player player, String home) {
        return plugin.getCooldownManager().getRemainingSeconds(player.getUniqueId(), home);
    }
}
