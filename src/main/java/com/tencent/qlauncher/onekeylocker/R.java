package com.tencent.qlauncher.onekeylocker;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }

    public static final class drawable {
        public static final int launcher_ic_app_lockscreen = 0x7f020000;
    }

    public static final class string {
        public static final int app_name = 0x7f040000;
        public static final int device_manager_error = 0x7f040001;
    }

    public static final class style {
        public static final int AppTheme = 0x7f050000;
    }

    public static final class xml {
        public static final int lock_screen = 0x7f030000;
    }
}
