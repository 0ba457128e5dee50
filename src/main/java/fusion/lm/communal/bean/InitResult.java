package fusion.lm.communal.bean;

/**
 * Reply of init: the optional announcement and the ban flag.
 */
public class InitResult extends BaseResultInfo {
    private InitNotice init_notice;
    // "1"/"true" when the game is closed to this device
    private String ban;

    public InitNotice getInit_notice() {
        return init_notice;
    }

    public boolean isBan() {
        return "1".equals(ban) || "true".equals(ban);
    }

    public static class InitNotice {
        private String title;
        private String content;
        // handed as text to the notice page
        private String notice_cfg;
        // "1" = must be read, closing it exits the game
        private String type_id;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getNotice_cfg() {
            return notice_cfg;
        }

        public String getType_id() {
            return type_id;
        }
    }
}
