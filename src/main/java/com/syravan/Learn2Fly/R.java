package com.syravan.Learn2Fly;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int app_name=0x7f060000;
        public static final int progress_bar=0x7f060001;
    }
    public static final class layout {
        public static final int buyscreen=0x7f030000;
        public static final int drmmenu=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class raw {
        public static final int a00=0x7f040000;
        public static final int a01=0x7f040001;
        public static final int a02=0x7f040002;
        public static final int a03=0x7f040003;
        public static final int a04=0x7f040004;
        public static final int a05=0x7f040005;
        public static final int a06=0x7f040006;
        public static final int a07=0x7f040007;
        public static final int a08=0x7f040008;
        public static final int a09=0x7f040009;
        public static final int a10=0x7f04000a;
        public static final int ergo_profile=0x7f04000b;
        public static final int i=0x7f04000c;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
