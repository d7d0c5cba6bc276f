/*
 * Keeps the parsed races by id and each player's race in static concurrent maps, and checks
 * whether a JSON file looks like a model or an animation. load must run before setPlayerRace can
 * succeed. The player map holds RaceData objects themselves, so load clears RACES but leaves
 * players on the objects they already had.
 */
package galnevan.net.customraces.data;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import galnevan.net.customraces.CustomRaces;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The races from config/custom_races/races.json, by id, and the race each player has.
 */
public class RaceRegistry {

    private static final File RACES_FILE = new File("config/custom_races/races.json");
    private static final Map<String, RaceData> RACES = new ConcurrentHashMap<>();
    private static final Map<UUID, RaceData> PLAYER_RACES = new ConcurrentHashMap<>();

    /**
     * A missing file gives no races; an unreadable one is logged and gives none either.
     */
    public static void load() {
        // Cleared first, so a reload with the file missing leaves no races at all.
        RACES.clear();
        if (!RACES_FILE.isFile()) return;
        try {
            // A later race with the same id replaces the earlier one. A null id makes
            // ConcurrentHashMap.put throw, which the catch below handles.
            for (RaceData race : new Gson().fromJson(Files.readString(RACES_FILE.toPath()), RaceData[].class)) {
                RACES.put(race.id, race);
            }
        } catch (Exception e) {
            // Clearing again drops races added before the failure, so a partly read file gives
            // none rather than some.
            RACES.clear();
            CustomRaces.LOGGER.error("Failed to read races from " + RACES_FILE, e);
        }
    }

    /**
     * An unknown race id changes nothing and answers false.
     */
    public static boolean setPlayerRace(UUID player, String raceId) {
        // A null id is turned away before the map, whose get would throw on null.
        RaceData race = raceId != null ? RACES.get(raceId) : null;
        if (race == null) return false;
        PLAYER_RACES.put(player, race);
        return true;
    }

    public static RaceData getPlayerRace(UUID player) {
        return PLAYER_RACES.get(player);
    }

    /**
     * True when the last part of the name, after the last '/' or ':', is races.json in any case, so
     * the races file is never taken for a model or an animation.
     */
    public static boolean isIgnoredConfigName(String name) {
        if (name == null) return false;
        // Math.max picks whichever separator comes later; with neither, -1 + 1 = 0 keeps the whole
        // name. Example: "customraces:geo/RACES.JSON" gives "RACES.JSON", which matches.
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf(':')) + 1).equalsIgnoreCase("races.json");
    }

    public static boolean isValidModelFile(File file) {
        JsonObject root = readObject(file);
        // A model must be a JSON object with a top-level "minecraft:geometry" key; the shape of
        // its value is not checked.
        return root != null && root.has("minecraft:geometry");
    }

    public static boolean isValidAnimationFile(File file) {
        JsonObject root = readObject(file);
        return root != null && root.has("animations") && root.get("animations").isJsonObject();
    }

    private static JsonObject readObject(File file) {
        // The races file is refused by name before reading. Any read or parse error, or a root
        // that is not an object, gives null.
        if (file == null || isIgnoredConfigName(file.getName())) return null;
        try {
            JsonElement root = JsonParser.parseString(Files.readString(file.toPath()));
            return root.isJsonObject() ? root.getAsJsonObject() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
