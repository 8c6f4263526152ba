package app.torlenix.netlib;

/** Automatically generated file. DO NOT MODIFY **/

public final class R {
    public static final class string {
        public static final int blank=0x7f0b0019;
        public static final int noCacheMessage=0x7f0b0078;
        public static final int noCacheTitle=0x7f0b0079;
        public static final int noNetworkMessage=0x7f0b007e;
        public static final int noNetworkTitle=0x7f0b007f;
    }

    public static final class drawable {
        public static final int ic_launcher=0x7f02005d;
    }

    public static final class style {
        public static final int AppTheme=0x7f0c0001;
    }

}
