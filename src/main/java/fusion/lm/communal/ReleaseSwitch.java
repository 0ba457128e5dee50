package fusion.lm.communal;

/**
 * Build switches.
 */
public class ReleaseSwitch {

    /**
     * true: production servers; false: test servers (requests carry is_test=1)
     */
    public static final boolean ON_LINE = true;

    /**
     * SDK log output
     */
    public static final boolean SHOW_LOG = true;
}
