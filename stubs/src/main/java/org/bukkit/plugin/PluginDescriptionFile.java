// Stand-in for the Paper API (stubs/): what a plug-in's plugin.yml declares.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    /**
     * Unlike Bukkit, which rejects a plugin.yml lacking name, version or main, this stub accepts
     * it, and those getters then return the text "null".
     */
    public PluginDescriptionFile(InputStream in) {
        this.yaml = new Yaml().load(in);
    }

    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    public List<String> getAuthors() {
        List<String> authors = new ArrayList<>(strings(yaml.get("authors")));
        if (yaml.get("author") != null) {
            authors.add(0, String.valueOf(yaml.get("author")));
        }
        return authors;
    }

    /** One command for each entry under commands:, with its aliases, usage and permission. */
    @SuppressWarnings("unchecked")
    public List<PluginCommand> createCommands(JavaPlugin owner) {
        // Bukkit's description has no such method; it returns the declared commands as a raw map
        // from getCommands.
        List<PluginCommand> commands = new ArrayList<>();
        Map<String, Object> declared = (Map<String, Object>) yaml.getOrDefault("commands", Map.of());
        for (Map.Entry<String, Object> entry : declared.entrySet()) {
            Map<String, Object> body = entry.getValue() == null ? Map.of() : (Map<String, Object>) entry.getValue();
            commands.add(new PluginCommand(entry.getKey().toLowerCase(), (String) body.get("usage"),
                    (String) body.get("permission"), strings(body.get("aliases")), owner));
        }
        return commands;
    }

    private static List<String> strings(Object value) {
        if (value == null) {
            return List.of();
        }
        if (value instanceof List<?> list) {
            return list.stream().map(String::valueOf).toList();
        }
        return List.of(String.valueOf(value));
    }
}
