package im.zego.zim.entity;

/**
 * Log configurations
 */
public class ZIMLogConfig {
    /**
     * Unset fields default to a null path and a logSize of 0.
     */
    public String logPath;        /* Log file path */
    public long logSize;         /* Max log file size */
}
