package com.ixvivex.bukkit.data;

import com.google.gson.JsonObject;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * A saved position kept by world name, so it outlives the world object. Gson also writes these
 * fields by reflection in death_locations.json, so their names are JSON keys there.
 */
public class HomeLocation {
    private final String worldName;
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public HomeLocation(String worldName, double x, double y, double z, float yaw, float pitch) {
        this.worldName = worldName;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public static HomeLocation fromBukkitLocation(Location location) {
        return new HomeLocation(location.getWorld().getName(), location.getX(), location.getY(),
                location.getZ(), location.getYaw(), location.getPitch());
    }

    /**
     * Returns null when the world is not loaded.
     */
    public Location toBukkitLocation() {
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            return null;
        }
        return new Location(world, x, y, z, yaw, pitch);
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("worldName", worldName);
        json.addProperty("x", x);
        json.addProperty("y", y);
        json.addProperty("z", z);
        json.addProperty("yaw", yaw);
        json.addProperty("pitch", pitch);
        return json;
    }

    /**
     * Returns null for a missing or malformed location.
     */
    public static HomeLocation fromJson(JsonObject json) {
        try {
            return new HomeLocation(json.get("worldName").getAsString(), json.get("x").getAsDouble(),
                    json.get("y").getAsDouble(), json.get("z").getAsDouble(),
                    json.get("yaw").getAsFloat(), json.get("pitch").getAsFloat());
        } catch (Exception e) {
            return null;
        }
    }

    public String getWorldName() {
        return worldName;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
