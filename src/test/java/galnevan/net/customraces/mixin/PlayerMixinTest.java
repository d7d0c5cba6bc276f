/*
 * Runs the example main through ModLauncher and checks the standing hitbox it prints. Without the
 * mixin the size is vanilla; with it, the race size applies. Once a mods.toml declaring pehkui is
 * on the class path, the transformed size falls back to vanilla.
 */
package galnevan.net.customraces.mixin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraftforge.fml.loading.launcher.ModLauncher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Player.getDimensions with PlayerMixin applied, as the example runs it through the launcher. */
class PlayerMixinTest {

    /**
     * Captures everything the example prints while its main runs and returns it as lines;
     * System.out is restored in finally even if the run throws.
     */
    private static List<String> runExample(ClassLoader parent) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true));
        try {
            ModLauncher.run(parent, "example.Main", "wolf");
        } finally {
            System.setOut(out);
        }
        return captured.toString().lines().toList();
    }

    @Test
    void getDimensionsGivesTheRaceHitboxUnlessPehkuiIsLoaded(@TempDir Path pehkui) throws Exception {
        List<String> lines = runExample(ModLauncher.class.getClassLoader());
        assertTrue(lines.contains("untransformed STANDING: 0.6000 x 1.8000"), lines::toString);
        assertTrue(lines.contains("transformed STANDING: 0.9375 x 2.2500"), lines::toString);

        Files.createDirectories(pehkui.resolve("META-INF"));
        Files.writeString(pehkui.resolve("META-INF/mods.toml"), "[[mods]]\nmodId=\"pehkui\"\n");
        // The temp folder joins the parent loader, so ModList's resource scan finds its mods.toml.
        lines = runExample(new URLClassLoader(new URL[] {pehkui.toUri().toURL()}, ModLauncher.class.getClassLoader()));
        assertTrue(lines.contains("transformed STANDING: 0.6000 x 1.8000"), lines::toString);
    }
}
