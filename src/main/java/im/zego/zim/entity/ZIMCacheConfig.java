package im.zego.zim.entity;

/**
 * Cache configurations
 */
public class ZIMCacheConfig {
    /**
     * Null until assigned, since nothing in this class sets a value.
     */
    public String cachePath; /* Cache directory. */
}
