package com.jalvalor.annoyingmeter;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int padding_large=0x7f040002;
        public static final int padding_medium=0x7f040001;
        public static final int padding_small=0x7f040000;
    }
    public static final class drawable {
        public static final int finalmeter0=0x7f020000;
        public static final int finalmeter1=0x7f020001;
        public static final int finalmeter10=0x7f020002;
        public static final int finalmeter11=0x7f020003;
        public static final int finalmeter2=0x7f020004;
        public static final int finalmeter3=0x7f020005;
        public static final int finalmeter4=0x7f020006;
        public static final int finalmeter5=0x7f020007;
        public static final int finalmeter6=0x7f020008;
        public static final int finalmeter7=0x7f020009;
        public static final int finalmeter8=0x7f02000a;
        public static final int finalmeter9=0x7f02000b;
        public static final int ic_action_search=0x7f02000c;
        public static final int ic_launcher=0x7f02000d;
    }
    public static final class id {
        public static final int buttonScan=0x7f080002;
        public static final int imageViewMeter=0x7f080000;
        public static final int imageViewPerson=0x7f080003;
        public static final int itemScan=0x7f080004;
        public static final int textViewVerdict=0x7f080001;
    }
    public static final class layout {
        public static final int annoying_meter=0x7f030000;
    }
    public static final class menu {
        public static final int annoying_meter=0x7f070000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int hello_world=0x7f050001;
        public static final int menu_settings=0x7f050002;
        public static final int title_activity_annoying_meter=0x7f050003;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
    }
}
