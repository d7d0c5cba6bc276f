// Stand-in for the maker's optional library (azureframelib): a hitbox size in blocks.
package galnevan.net.azureframelib.model;

public record HitboxSize(float width, float height, float depth) {
}
