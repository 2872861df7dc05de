package com.telnelor.colorpickerview;

public final class R {
    public static final class attr {
        public static final int borderColor = 2130772034;
        public static final int borderColorSelected = 2130772035;
        public static final int circleSize = 2130772036;
        public static final int imageBackgroundColor = 2130772033;
        public static final int imageBorderColor = 2130772031;
        public static final int imageBorderColorSelected = 2130772032;
    }

    public static final class color {
        public static final int border = 2131689506;
        public static final int border_selected = 2131689507;
        public static final int circle = 2131689517;
    }

    public static final class dimen {
        public static final int circle_size = 2131492934;
    }

    public static final class drawable {
        public static final int circle = 2130837577;
        public static final int circle_border = 2130837578;
        public static final int circle_border_selected = 2130837579;
        public static final int circle_selector = 2130837580;
    }

    public static final class string {
        public static final int app_name = 2131296322;
    }

    public static final class styleable {
        public static final int[] ColorPickerImageView = new int[]{2130772031, 2130772032, 2130772033};
        public static final int ColorPickerImageView_imageBackgroundColor = 2;
        public static final int ColorPickerImageView_imageBorderColor = 0;
        public static final int ColorPickerImageView_imageBorderColorSelected = 1;
        public static final int[] ColorPickerView = new int[]{16842930, 2130772034, 2130772035, 2130772036};
        public static final int ColorPickerView_android_entries = 0;
        public static final int ColorPickerView_borderColor = 1;
        public static final int ColorPickerView_borderColorSelected = 2;
        public static final int ColorPickerView_circleSize = 3;
    }

}
