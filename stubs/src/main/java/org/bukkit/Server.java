// Stand-in for the Paper server (stubs/): a plain host that loads one plug-in from its plugin.yml,
// keeps worlds and online players, runs typed commands and tab completion, and ticks its scheduler.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Logger logger = createLogger("Server", "");
    private final ConsoleCommandSender console;
    /** Where what players are sent is echoed (the console start); null keeps it only on the players. */
    private Consumer<String> echo;

    public Server(File folder) {
        this.folder = folder;
        for (String name : List.of("world", "world_nether")) {
            worlds.put(name, new World(name));
        }
        this.console = new ConsoleCommandSender(this);
        Bukkit.setServer(this);
    }

    public static Logger createLogger(String name, String prefix) {
        Logger log = Logger.getLogger("standin." + name + "." + UUID.randomUUID());
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String thrown = record.getThrown() == null ? "" : " " + record.getThrown();
                System.out.println("[" + record.getLevel() + "] " + prefix + record.getMessage() + thrown);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return log;
    }

    /** Reads plugin.yml from the class path, builds the main class and gives it plugins/NAME as data folder. */
    public JavaPlugin loadPlugin() throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("No plugin.yml on the class path");
            }
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = Class.forName(description.getMain()).asSubclass(JavaPlugin.class)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(new File(folder, "plugins"), description.getName()));
        for (PluginCommand command : description.createCommands(plugin)) {
            commands.put(command.getName(), command);
            for (String alias : command.getAliases()) {
                commands.putIfAbsent(alias.toLowerCase(), command);
            }
        }
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(true);
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
        pluginManager.unregister(plugin);
        scheduler.cancelTasks(plugin);
    }

    /** Runs one typed command line (the leading slash is optional) for a sender; false when unknown. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").trim().split(" +");
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The completions for a partly typed line; a trailing space starts a new, empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null || parts.length < 2) {
            return List.of();
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (command.getTabCompleter() != null) {
            List<String> result = command.getTabCompleter().onTabComplete(sender, command, parts[0], args);
            // A completer that returns null gives an empty list here, while Bukkit's PluginCommand
            // then falls back to online player names.
            return result == null ? List.of() : result;
        }
        String prefix = args[args.length - 1].toLowerCase();
        return players.values().stream().map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(prefix)).collect(Collectors.toList());
    }

    /** A player joins at world 0 64 0; op gives every permission. */
    public Player join(String name, boolean op) {
        Player player = new Player(this, name, op, new Location(worlds.get("world"), 0, 64, 0));
        players.put(player.getUniqueId(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
    }

    public void tick() {
        // Only scheduled tasks advance; nothing else a real server does in a tick happens here.
        scheduler.tick();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public Player getPlayer(UUID id) {
        return players.get(id);
    }

    /** An exact name, ignoring case, else the online player whose name starts with it. */
    public Player getPlayer(String name) {
        Player prefixed = null;
        for (Player player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
            // Paper picks, among names that start with the text, the one closest in length; this
            // takes the first match in join order.
            if (prefixed == null && player.getName().toLowerCase().startsWith(name.toLowerCase())) {
                prefixed = player;
            }
        }
        return prefixed;
    }

    public Collection<Player> getOnlinePlayers() {
        // A fresh list each call, where Paper returns an unmodifiable live view of the online
        // players.
        return new ArrayList<>(players.values());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Logger getLogger() {
        return logger;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public void setEcho(Consumer<String> echo) {
        this.echo = echo;
    }

    public void echo(String line) {
        if (echo != null) {
            echo.accept(line);
        }
    }
}
