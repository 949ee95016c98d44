package com.valrotia.app;

public final class R {
    private R() {}

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f090001;
        public static int session_discard_workout = 0x7f090002;
        private string() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f040007;
        private drawable() {}
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f020006;
        public static int ic_launcher_accent = 0x7f020005;
        public static int app_background = 0x7f020002;
        private color() {}
    }

    public static final class xml {
        public static int update_paths = 0x7f0c0000;
        private xml() {}
    }

    public static final class style {
        public static int Theme_ValroTia = 0x7f0a000a;
        private style() {}
    }
}
