package com.jalreren.android.fan.videoalarm;

public final class R {
    private R() {}

    public static final class color {
        public static final int bg_black_transparent=0x7f04001e;
        public static final int colorAccent=0x7f040027;
        public static final int colorPrimary=0x7f040028;
        public static final int colorPrimaryDark=0x7f040029;
        private color() {}
    }

    public static final class dimen {
        public static final int fab_margin=0x7f05005a;
        private dimen() {}
    }

    public static final class drawable {
        public static final int bg_round=0x7f06005a;
        public static final int ic_launcher_background=0x7f0600be;
        public static final int ic_launcher_foreground=0x7f0600bf;
        private drawable() {}
    }

    public static final class id {
        public static final int videoCloseBtn=0x7f07016f;
        public static final int videoView=0x7f070170;
        private id() {}
    }

    public static final class layout {
        public static final int activity_video=0x7f0a001c;
        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher=0x7f0c0009;
        public static final int ic_launcher_round=0x7f0c000a;
        private mipmap() {}
    }

    public static final class raw {
        public static final int default_video=0x7f0d0000;
        private raw() {}
    }

    public static final class string {
        public static final int app_name=0x7f0e001b;
        private string() {}
    }

    public static final class style {
        public static final int AppTheme=0x7f0f0007;
        public static final int AppTheme_NoActionBar=0x7f0f0008;
        public static final int OnePxActivityStyle=0x7f0f00b2;
        private style() {}
    }

    public static final class xml {
        public static final int account_authenticator=0x7f110000;
        public static final int sync_adapter=0x7f110003;
        private xml() {}
    }
}
