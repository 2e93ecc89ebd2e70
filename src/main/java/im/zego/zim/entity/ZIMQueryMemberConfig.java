package im.zego.zim.entity;

/**
 * Query room member configurations
 */
public class ZIMQueryMemberConfig {
    /**
     * Unset fields default to a count of 0 and a null nextFlag.
     */
    public int count; /* The max number of room members to be returned per page */
    public String nextFlag; /* Flag for the page of the room member list. */
}
