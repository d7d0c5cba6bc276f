/*
 * Reports whether Forge's ModList has a loaded mod with the id "pehkui".
 */
package galnevan.net.customraces.integration;

import net.minecraftforge.fml.ModList;

/**
 * Pehkui resizes entities itself; while it is loaded, PlayerMixin leaves the hitbox to it.
 */
public class PehkuiIntegration {

    public static boolean isPehkuiLoaded() {
        return ModList.get().isLoaded("pehkui");
    }
}
