/*
 * Mod entry point: its constructor loads races.json into RaceRegistry and, only when
 * FMLEnvironment reports the client distribution, registers GeckoLibWereRenderer's static event
 * handlers on the Forge bus.
 */
package galnevan.net.customraces;

import galnevan.net.customraces.client.render.GeckoLibWereRenderer;
import galnevan.net.customraces.data.RaceRegistry;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's start: Forge constructs it once, which loads the races and, on the client, registers
 * the render hook that draws transformed players as their were model.
 */
@Mod(CustomRaces.MODID)
public class CustomRaces {

    public static final String MODID = "customraces";
    /**
     * Shared logger; RaceRegistry reports an unreadable races file through it.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public CustomRaces() {
        RaceRegistry.load();
        // Off the client only the race data is loaded; nothing is registered for rendering.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            MinecraftForge.EVENT_BUS.register(GeckoLibWereRenderer.class);
        }
    }
}
