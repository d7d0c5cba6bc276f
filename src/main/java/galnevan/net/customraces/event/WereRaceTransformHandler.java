/*
 * Keeps transformed players' UUIDs in a static concurrent set. setTransformed adds or removes an
 * id, so repeating a call changes nothing, and isTransformed is a plain membership test.
 */
package galnevan.net.customraces.event;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which players are in their were form now.
 */
public class WereRaceTransformHandler {

    private static final Set<UUID> TRANSFORMED = ConcurrentHashMap.newKeySet();

    public static boolean isTransformed(UUID player) {
        return TRANSFORMED.contains(player);
    }

    public static void setTransformed(UUID player, boolean transformed) {
        if (transformed) {
            TRANSFORMED.add(player);
        } else {
            TRANSFORMED.remove(player);
        }
    }
}
