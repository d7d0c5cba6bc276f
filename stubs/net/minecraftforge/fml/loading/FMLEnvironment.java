// Stand-in for Forge's FMLEnvironment: this stand-in always runs as the client.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {

    /**
     * Forge sets this per launch side.
     */
    public static final Dist dist = Dist.CLIENT;
}
