package com.elvivo.yzg.mediamgrlibs;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int layout_root = 2131165271;
        public static final int review_img_loading = 2131165310;
        public static final int review_txt_stop = 2131165311;
        public static final int review_video_surface = 2131165312;

        private id() {
        }
    }

    public static final class layout {
        public static final int videoreview = 2131296307;

        private layout() {
        }
    }

    public static final class drawable {
        public static final int review_loading = 2131099782;

        private drawable() {
        }
    }

    public static final class anim {
        public static final int review_loading_ani = 2130837518;

        private anim() {
        }
    }

    public static final class string {
        public static final int app_name = 2131558440;
        public static final int shipped_ffmpeg_version = 2131558577;

        private string() {
        }
    }
}
