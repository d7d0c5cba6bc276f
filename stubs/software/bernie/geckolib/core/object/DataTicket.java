// Stand-in for GeckoLib's DataTicket: a typed key for an animation state's extra data.
package software.bernie.geckolib.core.object;

public record DataTicket<D>(String id, Class<? extends D> objectType) {
}
