/*
 * Exercises the mod as wired together. The mod is constructed once so the render hook is
 * registered. Before each test, races.json is reloaded and the hitbox, model-failure and GeckoLib
 * baked caches are emptied, since all are static and would otherwise carry over. Tests build
 * players with a race and transform state, measure them through ModelHitboxHelper, and post
 * RenderPlayerEvent.Pre into a Main.Buffers to check cancellation, vertices, colours, bones and
 * animations. Files written into the config folder are removed or restored in finally blocks.
 */
package galnevan.net.customraces;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import example.Main;

import galnevan.net.customraces.client.render.GeckoAssetResolver;
import galnevan.net.customraces.client.render.WereGeoModel;
import galnevan.net.customraces.client.render.WereGeoRenderer;
import galnevan.net.customraces.data.ModelHitboxHelper;
import galnevan.net.customraces.data.RaceData;
import galnevan.net.customraces.data.RaceRegistry;
import galnevan.net.customraces.event.WereRaceTransformHandler;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

/** The mod as Forge joins it, in a game directory holding the example's config (races "wolf" and "dwarf"). */
class CustomRacesTest {

    /**
     * Relative to the working directory; tests copy temporary model and animation files into these
     * folders.
     */
    private static final Path MODELS = Path.of("config/custom_races/models/were");
    private static final Path ANIMATIONS = Path.of("config/custom_races/animations/were");

    @BeforeAll
    static void constructMod() {
        // Once for the whole class, since the constructor registers the render hook on the shared
        // event bus.
        new CustomRaces();
    }

    @BeforeEach
    void freshState() {
        // The reload builds fresh RaceData objects, undoing wereModelPath edits that earlier tests
        // made on the shared race.
        RaceRegistry.load();
        ModelHitboxHelper.clearCaches();
        WereGeoModel.clearFailureCaches();
        // Emptying the baked caches makes each test load models and animations itself instead of
        // reusing another test's.
        GeckoLibCache.getBakedModels().clear();
        GeckoLibCache.getBakedAnimations().clear();
    }

    private static AbstractClientPlayer player(String race, boolean transformed) {
        AbstractClientPlayer player = new AbstractClientPlayer();
        // Fails the test at once if the race id is not in the config.
        assertTrue(RaceRegistry.setPlayerRace(player.m_20148_(), race));
        WereRaceTransformHandler.setTransformed(player.m_20148_(), transformed);
        return player;
    }

    private static EntityDimensions size(AbstractClientPlayer player, Pose pose) {
        // The vanilla size from m_6972_ is passed in as the base that getPlayerDimensions scales
        // or replaces.
        return ModelHitboxHelper.getPlayerDimensions(player, player.m_6972_(pose), pose);
    }

    private static void assertSize(float width, float height, EntityDimensions size) {
        // The 1e-4 tolerance absorbs float rounding in products such as 0.6 * 1.2 * 0.9.
        assertEquals(width, size.f_20377_, 1e-4);
        assertEquals(height, size.f_20378_, 1e-4);
    }

    private static Main.Buffers frame(AbstractClientPlayer player, boolean drawn) {
        Main.Buffers buffers = new Main.Buffers();
        // Checks that the event's cancellation equals whether the were model should have been
        // drawn.
        assertEquals(drawn, MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, 0, new PoseStack(), buffers, 0xF000F0)));
        return buffers;
    }

    @Test
    void raceScalesTheVanillaHitbox() {
        // 0.6 * 1.2 * 0.9 = 0.648 wide and 1.8 * 0.75 * 0.9 = 1.215 high.
        assertSize(0.6F * 1.2F * 0.9F, 1.8F * 0.75F * 0.9F, size(player("dwarf", false), Pose.STANDING));
        EntityDimensions vanilla = new AbstractClientPlayer().m_6972_(Pose.STANDING);
        // With no race, the very same dimensions object comes back, as assertSame requires.
        assertSame(vanilla, ModelHitboxHelper.getPlayerDimensions(new AbstractClientPlayer(), vanilla, Pose.STANDING));
        // wolf sets only baseScale 1 (its other scales are 0, read as 1), and dwarf is no were race
        assertSame(vanilla, ModelHitboxHelper.getPlayerDimensions(player("wolf", false), vanilla, Pose.STANDING));
        // Being transformed leaves the dwarf at exactly its untransformed 0.648 by 1.215.
        assertSize(0.648F, 1.215F, size(player("dwarf", true), Pose.STANDING));
    }

    @Test
    void wereFormTakesTheModelHitbox() {
        AbstractClientPlayer wolf = player("wolf", true);
        // the union of the hitbox and never-render cubes: 15 x 40 model units, height times 0.9
        assertSize(0.9375F, 2.25F, size(wolf, Pose.STANDING));
        // Crouching changes only the height: 2.25 * 0.8333334 is about 1.875.
        assertSize(0.9375F, 2.25F * 0.8333334F, size(wolf, Pose.CROUCHING));
        // FALL_FLYING keeps the model width but gives height 0.6.
        assertSize(0.9375F, 0.6F, size(wolf, Pose.FALL_FLYING));
        // A model path that does not exist drops the model hitbox, giving the scaled vanilla size:
        // 0.6 * 1.3 = 0.78 by 1.8 * 0.9 = 1.62.
        RaceRegistry.getPlayerRace(wolf.m_20148_()).wereModelPath = "were/missing.geo.json";
        assertSize(0.6F * 1.3F, 1.8F * 0.9F, size(wolf, Pose.STANDING));
    }

    @Test
    void renderHookDrawsTheWereModel() throws Exception {
        // An untransformed wolf is not cancelled and sends nothing to the buffers.
        assertEquals(0, frame(player("wolf", false), false).vertices);
        AbstractClientPlayer wolf = player("wolf", true);
        // a race path without its extension finds both files
        RaceRegistry.getPlayerRace(wolf.m_20148_()).wereModelPath = "were/wolf";
        wolf.f_20885_ = 90;
        wolf.pitch = 45;
        Main.Buffers buffers = frame(wolf, true);
        // The model is baked under the lower-case location built from the resolved file's real
        // path.
        assertTrue(GeckoLibCache.getBakedModels().containsKey(new ResourceLocation("customraces:geo/were/wolf.geo.json")));
        // wolf sets no texture, so the default texture is used, with a cutout render type.
        assertEquals("entity_cutout(customraces:textures/entity/were.png)", buffers.renderType.toString());
        // body and head, 8 corners each; hitbox and never-render bones hidden
        assertEquals(16, buffers.vertices);
        // Not hurt and not invisible gives opaque white.
        assertEquals("1.00 1.00 1.00 1.00", buffers.firstColour);
        for (CoreGeoBone bone : WereGeoRenderer.get().getGeoModel().getAnimationProcessor().getRegisteredBones()) {
            assertEquals(bone.getName().equals("hitbox") || bone.getName().equals("tail_marker"), bone.isHidden());
        }
        CoreGeoBone head = WereGeoRenderer.get().getGeoModel().getAnimationProcessor().getBone("head");
        // PI/4 and PI/2 are the 45 and 90 degrees set above, in radians.
        assertEquals(Math.PI / 4, head.getRotX(), 1e-6);
        assertEquals(Math.PI / 2, head.getRotY(), 1e-6);

        wolf.f_20916_ = 5;
        wolf.invisible = true;
        // With hurt set, the first vertex is tinted 1.00 0.47 0.47 and stays fully opaque even
        // though invisible is also set.
        assertEquals("1.00 0.47 0.47 1.00", frame(wolf, true).firstColour);
        wolf.f_20916_ = 0;
        // Invisible alone switches to entity_translucent, with alpha 0.16.
        buffers = frame(wolf, true);
        assertEquals("entity_translucent", buffers.renderType.name);
        assertEquals("1.00 1.00 1.00 0.16", buffers.firstColour);

        // a player's animatable goes with the player, and a render with no player caches none
        Field field = WereGeoRenderer.class.getDeclaredField("animatables");
        field.setAccessible(true);
        Map<?, ?> animatables = (Map<?, ?>) field.get(WereGeoRenderer.get());
        // Cleared so that the size check below counts only the next frame's player.
        animatables.clear();
        // This player is referenced nowhere after the frame, so it becomes unreachable.
        frame(player("wolf", true), true);
        assertEquals(1, animatables.size());
        RaceData race = RaceRegistry.getPlayerRace(wolf.m_20148_());
        // A render with a null player, no texture and no animation still reports a draw.
        assertTrue(WereGeoRenderer.get().renderWere(new PoseStack(), new Main.Buffers(), 0, null, race,
                GeckoAssetResolver.modelLocation(race), null, null, 0, 0));
        // Up to 20 GC requests, stopping once the map empties. The test expects the entry to go
        // once its player is unreachable and the null-player render to have added none.
        for (int i = 0; i < 20 && !animatables.isEmpty(); i++) System.gc();
        assertEquals(0, animatables.size());
    }

    @Test
    void playerStatePicksTheMatchingAnimation() {
        AbstractClientPlayer wolf = player("wolf", true);
        // A still wolf picks idle, mapped onto the wolf file's own key.
        frame(wolf, true);
        assertEquals("animation.wolf.idle", Main.playingAnimation());
        // A movement of 0.2 on z alone is enough to pick walk.
        wolf.movement = new Vec3(0, 0, 0.2);
        frame(wolf, true);
        assertEquals("animation.wolf.walk", Main.playingAnimation());
        // The animatable's own name agrees with the controller's current animation.
        assertEquals("animation.wolf.walk", WereGeoRenderer.get().getAnimatable().currentAnimName);
        wolf.sprinting = true;
        frame(wolf, true);
        // Sprinting is tested before movement, so run replaces walk.
        assertEquals("animation.wolf.run", Main.playingAnimation());
        wolf.crouching = true;
        wolf.sprinting = false;
        frame(wolf, true);
        // Crouch is tested before movement, and the test expects no animation playing for it.
        assertEquals("none", Main.playingAnimation());
    }

    @Test
    void failedLoadsWaitUntilTheFailureCachesAreCleared() throws Exception {
        AbstractClientPlayer player = player("wolf", true);
        RaceData race = RaceRegistry.getPlayerRace(player.m_20148_());
        // Points the race at a model file that does not exist yet.
        race.wereModelPath = "were/late.geo.json";
        Path model = MODELS.resolve("late.geo.json");
        Path animation = ANIMATIONS.resolve("late.animation.json");
        try {
            // With no file, the model cannot load, so the event is not cancelled.
            frame(player, false);
            Files.copy(MODELS.resolve("wolf.geo.json"), model);
            // Adding the file is not enough: the earlier failure is remembered until
            // clearFailureCaches runs.
            frame(player, false);
            WereGeoModel.clearFailureCaches();
            // After clearing, the model draws, but no animation plays because late.animation.json
            // is still missing.
            frame(player, true);
            assertEquals("none", Main.playingAnimation());
            Files.copy(ANIMATIONS.resolve("wolf.animation.json"), animation);
            // The animation file now exists, but its remembered failure still blocks it.
            frame(player, true);
            assertEquals("none", Main.playingAnimation());
            WereGeoModel.clearFailureCaches();
            frame(player, true);
            // Once cleared, late.animation.json is found from the model's name, and idle maps to
            // animation.wolf.idle.
            assertEquals("animation.wolf.idle", Main.playingAnimation());
        } finally {
            // Removed so that later tests and runs do not find the copies.
            Files.deleteIfExists(model);
            Files.deleteIfExists(animation);
        }
    }

    @Test
    void racesConfigIsReadAndNeverTakenForAModel() throws Exception {
        AbstractClientPlayer player = player("dwarf", false);
        // An unknown id leaves the player's earlier race in place.
        assertFalse(RaceRegistry.setPlayerRace(player.m_20148_(), "elf"));
        assertEquals("dwarf", RaceRegistry.getPlayerRace(player.m_20148_()).id);

        WereRaceTransformHandler.setTransformed(player.m_20148_(), true);
        assertTrue(RaceRegistry.setPlayerRace(player.m_20148_(), "wolf"));
        // Pointing the model at races.json draws nothing, because that file is never accepted as a
        // model.
        RaceRegistry.getPlayerRace(player.m_20148_()).wereModelPath = "config/custom_races/races.json";
        assertEquals(0, frame(player, false).vertices);
        assertTrue(RaceRegistry.isIgnoredConfigName("customraces:geo/RACES.JSON"));
        // Rejected by name even though races.json is readable JSON.
        assertFalse(RaceRegistry.isValidAnimationFile(Path.of("config/custom_races/races.json").toFile()));

        Path races = Path.of("config/custom_races/races.json");
        String saved = Files.readString(races);
        try {
            // Truncated JSON makes load fail, which clears every race, so even "wolf" is refused.
            Files.writeString(races, "[{\"id\": ");
            RaceRegistry.load();
            assertFalse(RaceRegistry.setPlayerRace(player.m_20148_(), "wolf"));
        } finally {
            // The original text is restored before the reload below, so wolf can be assigned
            // again.
            Files.writeString(races, saved);
        }
        RaceRegistry.load();
        assertTrue(RaceRegistry.setPlayerRace(player.m_20148_(), "wolf"));
    }
}
