package unnamed;

/**
 * Two int values an item reports. AnimatedImageItem returns its action id and 0.
 */
public interface ItemBounds
{
    int getBoundWidth();
    int getBoundHeight();
}
