// Stand-in for the Minecraft client: no game runs, so the level and the local player stay null
// unless a host sets them; the partial tick is a plain field.
package net.minecraft.client;

import net.minecraft.client.player.AbstractClientPlayer;

public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();
    /**
     * Minecraft types these as ClientLevel and LocalPlayer.
     */
    public Object f_91073_;
    public AbstractClientPlayer f_91074_;
    public float partialTick;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public float m_91296_() {
        return partialTick;
    }
}
