package com.quanero.animalnumbers;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int an=0x7f040000;
        public static final int b2=0x7f040001;
        public static final int clapping=0x7f040002;
        public static final int f1=0x7f040003;
        public static final int f10=0x7f040004;
        public static final int f11=0x7f040005;
        public static final int f12=0x7f040006;
        public static final int f13=0x7f040007;
        public static final int f14=0x7f040008;
        public static final int f15=0x7f040009;
        public static final int f16=0x7f04000a;
        public static final int f17=0x7f04000b;
        public static final int f18=0x7f04000c;
        public static final int f19=0x7f04000d;
        public static final int f2=0x7f04000e;
        public static final int f20=0x7f04000f;
        public static final int f3=0x7f040010;
        public static final int f4=0x7f040011;
        public static final int f5=0x7f040012;
        public static final int f6=0x7f040013;
        public static final int f7=0x7f040014;
        public static final int f8=0x7f040015;
        public static final int f9=0x7f040016;
        public static final int m0=0x7f040017;
        public static final int m1=0x7f040018;
        public static final int m10=0x7f040019;
        public static final int m2=0x7f04001a;
        public static final int m3=0x7f04001b;
        public static final int m4=0x7f04001c;
        public static final int m5=0x7f04001d;
        public static final int m6=0x7f04001e;
        public static final int m7=0x7f04001f;
        public static final int m8=0x7f040020;
        public static final int m9=0x7f040021;
        public static final int n0=0x7f040022;
        public static final int n1=0x7f040023;
        public static final int n10=0x7f040024;
        public static final int n2=0x7f040025;
        public static final int n3=0x7f040026;
        public static final int n4=0x7f040027;
        public static final int n5=0x7f040028;
        public static final int n6=0x7f040029;
        public static final int n7=0x7f04002a;
        public static final int n8=0x7f04002b;
        public static final int n9=0x7f04002c;
        public static final int rn0=0x7f04002d;
        public static final int rn1=0x7f04002e;
        public static final int rn10=0x7f04002f;
        public static final int rn2=0x7f040030;
        public static final int rn3=0x7f040031;
        public static final int rn4=0x7f040032;
        public static final int rn5=0x7f040033;
        public static final int rn6=0x7f040034;
        public static final int rn7=0x7f040035;
        public static final int rn8=0x7f040036;
        public static final int rn9=0x7f040037;
        public static final int yeah=0x7f040038;
    }
}
