// Stand-in for the maker's optional library (azureframelib): its hitbox bone naming rule.
package galnevan.net.azureframelib.model;

import java.util.Locale;

public final class ModelHitboxHelper {

    /** Names starting with "hitbox", ignoring case. */
    public static boolean isHitboxBone(String name) {
        return name != null && name.toLowerCase(Locale.ROOT).startsWith("hitbox");
    }
}
