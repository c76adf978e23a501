package com.dorrobex.moduleDemo;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040003;
        public static final int item_left_color=0x7f040004;
        public static final int oreder_success=0x7f040002;
        public static final int white=0x7f040001;
        public static final int white_gray=0x7f040000;
    }
    public static final class drawable {
        public static final int close_icon=0x7f020000;
        public static final int uz_icon=0x7f020001;
        public static final int uz_splash_bg=0x7f020002;
    }
    public static final class id {
        public static final int RadioButton1=0x7f050013;
        public static final int RadioButton2=0x7f050014;
        public static final int RadioButton3=0x7f050015;
        public static final int RadioButton4=0x7f050016;
        public static final int RadioButton5=0x7f050027;
        public static final int RadioButton6=0x7f050028;
        public static final int btn=0x7f05003b;
        public static final int button=0x7f050039;
        public static final int customsChannelGroup=0x7f05002d;
        public static final int customsChannelRadio1=0x7f05002e;
        public static final int customsChannelRadio2=0x7f05002f;
        public static final int customsChannelRadio3=0x7f050030;
        public static final int customsChannelRadio4=0x7f050031;
        public static final int customsChannelRadio5=0x7f050032;
        public static final int customsChannelRadio6=0x7f050033;
        public static final int customsChannelRadio7=0x7f050034;
        public static final int edit1=0x7f05000b;
        public static final int edit10=0x7f050017;
        public static final int edit11=0x7f050018;
        public static final int edit12=0x7f050019;
        public static final int edit13=0x7f05001a;
        public static final int edit14=0x7f05001b;
        public static final int edit15=0x7f05001c;
        public static final int edit16=0x7f05001d;
        public static final int edit17=0x7f05001e;
        public static final int edit18=0x7f05001f;
        public static final int edit19=0x7f050020;
        public static final int edit2=0x7f05000c;
        public static final int edit20=0x7f050021;
        public static final int edit21=0x7f050022;
        public static final int edit22=0x7f050023;
        public static final int edit23=0x7f050024;
        public static final int edit24=0x7f050025;
        public static final int edit25=0x7f050029;
        public static final int edit26=0x7f05002a;
        public static final int edit27=0x7f05002b;
        public static final int edit28=0x7f05002c;
        public static final int edit3=0x7f05000d;
        public static final int edit30=0x7f050035;
        public static final int edit31=0x7f050036;
        public static final int edit32=0x7f050037;
        public static final int edit33=0x7f050038;
        public static final int edit4=0x7f05000e;
        public static final int edit5=0x7f05000f;
        public static final int edit6=0x7f050010;
        public static final int edit7=0x7f050011;
        public static final int edit8=0x7f050012;
        public static final int edit9=0x7f05003c;
        public static final int etInputMoney=0x7f050000;
        public static final int etInputOrder=0x7f050004;
        public static final int order_list=0x7f050006;
        public static final int order_query=0x7f050005;
        public static final int pay_finsh=0x7f05003e;
        public static final int radioButton1=0x7f050008;
        public static final int radioButton2=0x7f050009;
        public static final int radioButton3=0x7f05000a;
        public static final int radioGroup=0x7f050007;
        public static final int radioGroup1=0x7f05003d;
        public static final int radioGroup2=0x7f050026;
        public static final int spinnerPayType=0x7f050001;
        public static final int spinnerText=0x7f050002;
        public static final int submitPay=0x7f050003;
        public static final int text=0x7f05003a;
    }
    public static final class layout {
        public static final int demo=0x7f030000;
        public static final int foreignexchange=0x7f030001;
        public static final int mo_demo_main_activity=0x7f030002;
        public static final int onlinepay=0x7f030003;
        public static final int pay_results=0x7f030004;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
