package im.zego.zim.entity;

/**
 * Conversation query configurations
 */
public class ZIMQueryMessageConfig {
    /**
     * Unset fields default to count 0, messageID 0 and reverse false.
     */
    public int count; /* Number of historical messages to be retrieved */
    public long messageID; /* The ID of the reference message the query starts from. */
    public boolean reverse; /* Whether to query messages in a reverse order. */
}
