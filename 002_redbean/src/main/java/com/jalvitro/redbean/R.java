package com.jalvitro.redbean;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 0x7f050000;
        public static final int AppTheme = 0x7f050001;
    }
    public static final class string {
        public static final int app_name = 0x7f040000;
    }
    public static final class layout {
        public static final int sample_layout = 0x7f030000;
    }
    public static final class id {
        public static final int wx_login = 0x7f020000;
        public static final int wx_pay = 0x7f020001;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f010000;
    }
}
