package unnamed;

/**
 * What an item does when it is activated and when it is released: the action id it reports
 * (AnimatedImageItem returns its action id) and the reset on leaving it.
 */
public interface ItemBounds
{
    int getActionId();
    int resetScroll();
}
