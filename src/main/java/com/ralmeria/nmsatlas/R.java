package com.ralmeria.nmsatlas;

public final class R {
    private R() {}
    public static final class string {
        private string() {}
        public static int app_name = 0x7f080000;
    }
    public static final class style {
        private style() {}
        public static int AppTheme = 0x7f090000;
    }
}
