// The start (stubs/): a console that runs the plug-in on the stand-in server, doing the server's
// part and no more. Each line of standard input is a player's or the console's action; it runs on
// the server's thread between ticks, 20 ticks a second. The verbs are listed in README.md.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class Console {
    private final Server server;
    /** Ticks the server runs on before the next line, set by "wait". */
    private long waitTicks;

    public Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "run"));
        server.setEcho(System.out::println);
        JavaPlugin plugin = server.loadPlugin();
        server.enablePlugin(plugin);
        server.getPluginManager().callEvent(new ServerLoadEvent());

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.put(line);
                }
            } catch (Exception e) {
                System.out.println("Cannot read the console: " + e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        Console console = new Console(server);
        long nextTick = System.nanoTime();
        while (true) {
            String line;
            while (console.waitTicks == 0 && (line = lines.poll()) != null) {
                System.out.println("> " + line);
                if (!console.run(line)) {
                    server.disablePlugin(plugin);
                    return;
                }
            }
            server.tick();
            console.waitTicks = Math.max(0, console.waitTicks - 1);
            nextTick += 50_000_000L;
            Thread.sleep(Math.max(0, (nextTick - System.nanoTime()) / 1_000_000L));
        }
    }

    /** Runs one console line; false for "stop". */
    public boolean run(String line) {
        String[] words = line.trim().split(" +");
        if (line.isBlank() || line.startsWith("#")) {
            return true;
        }
        if (words[0].equals("stop")) {
            return false;
        }
        if (line.startsWith("/")) {
            server.dispatch(server.getConsoleSender(), line);
            return true;
        }
        if (words[0].equals("wait") && words.length == 2) {
            waitTicks = Math.round(Double.parseDouble(words[1]) * 20);
            return true;
        }
        if (words[0].equals("join") && words.length >= 2) {
            server.join(words[1], words.length > 2 && words[2].equals("op"));
            return true;
        }
        boolean typed = words[0].endsWith(":");
        Player player = online(typed ? words[0].substring(0, words[0].length() - 1) : words.length > 1 ? words[1] : "");
        if (player == null) {
            System.out.println("No such player online: " + line);
            return true;
        }
        try {
            if (typed) {
                act(player, line.substring(line.indexOf(':') + 1).trim());
            } else {
                perform(player, words, line);
            }
        } catch (RuntimeException e) {
            System.out.println("Cannot do that: " + line + " (" + e + ")");
        }
        return true;
    }

    private void act(Player player, String said) {
        if (said.startsWith("/")) {
            server.dispatch(player, said);
            return;
        }
        // Unlike Paper, the chat event fires on the calling thread, and the broadcast uses the
        // typed text as is, ignoring any message, format or recipients the event might change.
        AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, said);
        server.getPluginManager().callEvent(chat);
        if (!chat.isCancelled()) {
            server.getOnlinePlayers().forEach(other -> other.sendMessage("<" + player.getName() + "> " + said));
        }
    }

    private void perform(Player player, String[] words, String line) {
        switch (words[0]) {
            case "tab" -> {
                // A trailing space asks for the next argument; a bare command for its first one.
                String typed = line.replaceFirst("^\\s*tab\\s+\\S+\\s+", "");
                System.out.println("[" + player.getName() + " tab] "
                        + server.tabComplete(player, typed.contains(" ") ? typed : typed + " "));
            }
            case "click" -> {
                if (player.getOpenInventory() == null) {
                    System.out.println(player.getName() + " has no menu open");
                } else {
                    server.getPluginManager().callEvent(new InventoryClickEvent(player.getOpenInventory(), Integer.parseInt(words[2])));
                }
            }
            case "close" -> player.closeInventory();
            case "move" -> {
                Location from = player.getLocation();
                World world = words.length > 5 ? server.getWorld(words[5]) : from.getWorld();
                player.setLocation(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4])));
                // The player is already at the new place while listeners run, and is put back only
                // if they cancel; on Paper, getLocation still gives the old place during the
                // event.
                PlayerMoveEvent move = new PlayerMoveEvent(player, from, player.getLocation());
                server.getPluginManager().callEvent(move);
                if (move.isCancelled()) {
                    player.setLocation(from);
                }
            }
            case "give" -> player.getInventory().addItem(new ItemStack(Material.valueOf(words[2].toUpperCase()),
                    Integer.parseInt(words[3])));
            // The event is built from the player alone; nothing here kills the player, drops items
            // or respawns anyone as Paper would.
            case "die" -> server.getPluginManager().callEvent(new PlayerDeathEvent(player));
            case "quit" -> server.quit(player);
            case "look" -> System.out.println(look(player));
            default -> System.out.println("Unknown verb: " + words[0]);
        }
    }

    private String look(Player player) {
        String items = Arrays.stream(player.getInventory().getContents()).filter(item -> item != null)
                .map(item -> item.getType() + " x" + item.getAmount()).collect(Collectors.joining(", "));
        String effects = player.getActivePotionEffects().stream()
                .map(effect -> effect.getType() + " " + effect.getAmplifier() + " for " + effect.getDuration() + " ticks")
                .collect(Collectors.joining(", "));
        return "[" + player.getName() + "] at " + player.getLocation() + System.lineSeparator()
                + "  inventory: " + items + System.lineSeparator()
                + "  effects: " + effects + System.lineSeparator()
                + player.describeMenu();
    }

    private Player online(String name) {
        return server.getOnlinePlayers().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
