package com.dralerel.cargoempire.resources;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int notification_background = 0x7f070185;
        public static final int notification_small = 0x7f07018e;
        public static final int notification_big = 0x7f07018c;
    }

    public static final class id {
        private id() {}

        public static final int layout = 0x7f090166;
        public static final int notification_background = 0x7f090212;
        public static final int notification_text = 0x7f090216;
        public static final int notification_title = 0x7f090217;
        public static final int notification_icon = 0x7f090213;
    }

    public static final class layout {
        private layout() {}

        public static final int notification_layout = 0x7f0c0079;
    }
}
