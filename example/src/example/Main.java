/*
 * Runs the mod end to end from the command line. Constructing CustomRaces loads the races and
 * registers the render hook, and the chosen race is then given to a new player. The program prints
 * that player's dimensions for three poses, first untransformed and then transformed. It then
 * posts one RenderPlayerEvent.Pre per named frame after setting movement, sprint, crouch, hurt and
 * invisibility. Each frame reports what reached a counting buffer source, plus the shared
 * renderer's current animation and bone states. The transformed set, the race maps and the
 * renderer are all static, so every step sees the state that earlier steps left behind.
 */
package example;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import galnevan.net.customraces.CustomRaces;
import galnevan.net.customraces.client.render.WereAnimatable;
import galnevan.net.customraces.client.render.WereGeoRenderer;
import galnevan.net.customraces.data.RaceRegistry;
import galnevan.net.customraces.event.WereRaceTransformHandler;

import java.util.Locale;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.Animation;

/**
 * The host's part, run through the stand-in launcher in a game directory: constructs the mod, gives
 * a player the race named on the command line, prints its hitbox by pose, then renders a few
 * frames of its were form. Usage: Main [race id], default "wolf".
 */
public class Main {

    public static void main(String[] args) {
        String raceId = args.length > 0 ? args[0] : "wolf";
        // Constructed only for its side effects: the constructor fills RaceRegistry, and
        // setPlayerRace below needs that, because it only accepts ids that are already loaded.
        new CustomRaces();
        AbstractClientPlayer player = new AbstractClientPlayer();
        // An id that is not in races.json returns false, and the program exits with status 1
        // rather than printing sizes for a player with no race.
        if (!RaceRegistry.setPlayerRace(player.m_20148_(), raceId)) {
            System.out.println("Unknown race: " + raceId);
            System.exit(1);
        }
        // false comes first, so the untransformed lines print before the transformed ones;
        // setTransformed changes the shared set that the sizing and render code consult.
        for (boolean transformed : new boolean[] {false, true}) {
            WereRaceTransformHandler.setTransformed(player.m_20148_(), transformed);
            for (Pose pose : new Pose[] {Pose.STANDING, Pose.CROUCHING, Pose.SWIMMING}) {
                EntityDimensions size = player.m_6972_(pose);
                // Locale.ROOT keeps the decimal separator a dot whatever the default locale is,
                // which keeps the output comparable across machines.
                System.out.printf(Locale.ROOT, "%s %s: %.4f x %.4f%n", transformed ? "transformed" : "untransformed", pose, size.f_20377_, size.f_20378_);
            }
        }
        // Set once before the loop; each frame below resets only the movement, sprint, crouch,
        // hurt and invisibility fields, so these carry into every frame.
        player.f_20885_ = 30;
        player.pitch = -20;
        for (String frame : new String[] {"standing still", "walking", "sprinting", "crouching", "hurt", "invisible"}) {
            // Only walking and sprinting get a nonzero movement (0.2 on x). Sprinting is tested
            // before movement when the animation is chosen, so the shared vector does not turn the
            // sprint frame into a walk.
            player.movement = frame.equals("walking") || frame.equals("sprinting") ? new Vec3(0.2, 0, 0) : new Vec3(0, 0, 0);
            player.sprinting = frame.equals("sprinting");
            player.crouching = frame.equals("crouching");
            player.f_20916_ = frame.equals("hurt") ? 10 : 0;
            player.invisible = frame.equals("invisible");
            // A fresh buffer source per frame, so the vertex count, render type and first colour
            // belong to this frame alone.
            Buffers buffers = new Buffers();
            // post returns true when a listener cancelled the event. The were hook cancels only
            // after its model was drawn, so cancelled=false means vanilla rendering was left to
            // run.
            boolean cancelled = MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, 0, new PoseStack(), buffers, 0xF000F0));
            System.out.printf(Locale.ROOT, "frame %s: cancelled=%s render=%s vertices=%d first colour=%s animation=%s%n", frame, cancelled,
                    buffers.renderType, buffers.vertices, buffers.firstColour, playingAnimation());
            // The renderer is one shared instance, so these bones show whatever the most recent
            // were render posed.
            for (CoreGeoBone bone : WereGeoRenderer.get().getGeoModel().getAnimationProcessor().getRegisteredBones()) {
                System.out.printf(Locale.ROOT, "  bone %s: %s, rotation %.3f %.3f%n", bone.getName(), bone.isHidden() ? "hidden" : "drawn",
                        bone.getRotX(), bone.getRotY());
            }
        }
    }

    /** The animation that the shared renderer's controller plays now, or "none". */
    public static String playingAnimation() {
        // A null animatable is reported as "none" rather than dereferenced.
        WereAnimatable animatable = WereGeoRenderer.get().getAnimatable();
        if (animatable == null) return "none";
        // Reads the controller registered as "controller" in the manager for this animatable's
        // instance id; getCurrentAnimation may be null, and that is also reported as "none".
        Animation animation = animatable.getAnimatableInstanceCache()
                .getManagerForId(WereGeoRenderer.get().getInstanceId(animatable))
                .getAnimationControllers().get("controller").getCurrentAnimation();
        return animation != null ? animation.name() : "none";
    }

    /** The game's buffer source: counts the vertices that reach it and keeps the first one's colour. */
    public static class Buffers implements MultiBufferSource {
        public RenderType renderType;
        public int vertices;
        public String firstColour = "none";

        /**
         * Every request overwrites renderType, so after a frame it holds the last type asked for;
         * the consumer returned only counts vertices and ignores their data.
         */
        @Override
        public VertexConsumer m_6299_(RenderType type) {
            renderType = type;
            return (x, y, z, red, green, blue, alpha, u, v, overlay, light, nx, ny, nz) -> {
                // vertices++ == 0 is true only for the first vertex, so firstColour keeps that
                // vertex's RGBA to two decimals and later vertices only raise the count.
                if (vertices++ == 0) firstColour = String.format(Locale.ROOT, "%.2f %.2f %.2f %.2f", red, green, blue, alpha);
            };
        }
    }
}
