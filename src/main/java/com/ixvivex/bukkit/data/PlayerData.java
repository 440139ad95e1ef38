/*
 * Holds one player's named homes and an optional custom home limit. It converts them to and from
 * the JSON shape used in homes.json: a uuid, an optional customLimit and a homes array of {name,
 * location} objects. Home names are map keys, so each name appears at most once and lookups match
 * case exactly.
 */
package com.ixvivex.bukkit.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayerData {
    private final UUID playerUUID;
    private final Map<String, HomeLocation> homes;
    /**
     * Null means no custom limit, and HomeStorage then uses the admin or default limit instead.
     */
    private Integer customHomeLimit;
    
    public PlayerData(UUID playerUUID) {
        this.playerUUID = playerUUID;
        this.homes = new HashMap<>();
        this.customHomeLimit = null;
    }
    
    public boolean addHome(String name, HomeLocation location, int limit) {
        // Overwriting an existing home does not count against the limit
        if (homes.containsKey(name)) {
            homes.put(name, location);
            return true;
        }
        
        // With limit 3 and homes a, b and c, adding d is refused while adding b replaces it. A
        // limit of 0 or less refuses every new name.
        if (homes.size() >= limit) {
            return false;
        }
        
        homes.put(name, location);
        return true;
    }
    
    public boolean removeHome(String name) {
        return homes.remove(name) != null;
    }
    
    public HomeLocation getHome(String name) {
        return homes.get(name);
    }
    
    public boolean hasHome(String name) {
        return homes.containsKey(name);
    }
    
    public Map<String, HomeLocation> getHomes() {
        // Returns a copy, so callers cannot add or remove homes behind the limit check.
        return new HashMap<>(homes);
    }
    
    public int getHomeCount() {
        return homes.size();
    }
    
    /**
     * customLimit is left out when it is null, so fromJson restores it as null.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("uuid", playerUUID.toString());
        
        if (customHomeLimit != null) {
            json.addProperty("customLimit", customHomeLimit);
        }
        
        JsonArray homesArray = new JsonArray();
        for (Map.Entry<String, HomeLocation> entry : homes.entrySet()) {
            JsonObject homeJson = new JsonObject();
            homeJson.addProperty("name", entry.getKey());
            homeJson.add("location", entry.getValue().toJson());
            homesArray.add(homeJson);
        }
        
        json.add("homes", homesArray);
        return json;
    }
    
    /**
     * Any exception makes the whole player null, such as a missing or malformed uuid, a missing
     * homes array, or a home that is not an object or has no name. Only a home whose location
     * parses to null is dropped on its own, and when a name repeats the later entry is kept.
     */
    public static PlayerData fromJson(JsonObject json) {
        try {
            UUID uuid = UUID.fromString(json.get("uuid").getAsString());
            PlayerData playerData = new PlayerData(uuid);
            
            if (json.has("customLimit")) {
                playerData.customHomeLimit = json.get("customLimit").getAsInt();
            }
            
            JsonArray homesArray = json.getAsJsonArray("homes");
            for (JsonElement homeElement : homesArray) {
                JsonObject homeJson = homeElement.getAsJsonObject();
                String name = homeJson.get("name").getAsString();
                HomeLocation location = HomeLocation.fromJson(homeJson.getAsJsonObject("location"));
                
                if (location != null) {
                    playerData.homes.put(name, location);
                }
            }
            
            return playerData;
        } catch (Exception e) {
            return null;
        }
    }
    
    public UUID getPlayerUUID() {
        return playerUUID;
    }
    
    public Integer getCustomHomeLimit() {
        return customHomeLimit;
    }
    
    /**
     * Passing null has the same effect as clearCustomHomeLimit().
     */
    public void setCustomHomeLimit(Integer limit) {
        this.customHomeLimit = limit;
    }
    
    public void clearCustomHomeLimit() {
        this.customHomeLimit = null;
    }
    
    @Override
    public String toString() {
        return String.format("PlayerData[uuid=%s, homes=%d]", playerUUID, homes.size());
    }
}
