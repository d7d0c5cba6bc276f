/*
 * Plain holder that Gson fills from races.json. Its fields are public and mutable, and a player's
 * entry in RaceRegistry is this same object, so edits to it show in every lookup.
 */
package galnevan.net.customraces.data;

/**
 * One race as races.json gives it. Unset scales stay 0, which the hitbox code reads as 1 (or 1.3
 * for a were form without a model hitbox).
 */
public class RaceData {
    public String id;
    public float baseScale;
    public float widthScale;
    public float heightScale;
    public boolean enableWereRace;
    public String wereModelPath;
    public String wereAnimationPath;
    public String wereTexturePath;
    public float wereWidthScale;
    public float wereHeightScale;
}
