package com.privito.sdk.vast;

public final class R {
    public static final class color {
        public static final int amp_vast_fullscreen_background = 0x7f080000;
    }

    public static final class drawable {
        public static final int amp_vast_ic_error_outline_24dp = 0x7f02000b;
        public static final int amp_vast_ic_fullscreen_24dp = 0x7f02000c;
        public static final int amp_vast_ic_fullscreen_exit_24dp = 0x7f02000d;
        public static final int amp_vast_ic_highlight_off_24dp = 0x7f02000e;
        public static final int amp_vast_ic_mute_24dp = 0x7f02000f;
        public static final int amp_vast_ic_pause_circle_outline_24dp = 0x7f020010;
        public static final int amp_vast_ic_play_circle_outline_24dp = 0x7f020011;
        public static final int amp_vast_ic_replay_24dp = 0x7f020012;
        public static final int amp_vast_ic_unmute_24dp = 0x7f020013;
        public static final int amp_vast_selector_mute = 0x7f020014;
    }

    public static final class id {
        public static final int amp_vast_close = 0x7f090001;
        public static final int amp_vast_companion = 0x7f090002;
        public static final int amp_vast_fullscreen = 0x7f090003;
        public static final int amp_vast_icon = 0x7f090004;
        public static final int amp_vast_info = 0x7f090005;
        public static final int amp_vast_mute = 0x7f090006;
        public static final int amp_vast_native_view = 0x7f090007;
        public static final int amp_vast_overlay_view = 0x7f090008;
        public static final int amp_vast_play_pause = 0x7f090009;
        public static final int amp_vast_replay = 0x7f09000a;
        public static final int amp_vast_surface = 0x7f09000b;
    }
}
