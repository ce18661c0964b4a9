package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int cardBackgroundColor = 2130968758;
        public static final int cardCornerRadius = 2130968759;
        public static final int cardElevation = 2130968760;
        public static final int cardMaxElevation = 2130968764;
        public static final int cardPreventCornerOverlap = 2130968765;
        public static final int cardUseCompatPadding = 2130968768;
        public static final int cardViewStyle = 2130968769;
        public static final int contentPadding = 2130968932;
        public static final int contentPaddingBottom = 2130968933;
        public static final int contentPaddingLeft = 2130968935;
        public static final int contentPaddingRight = 2130968936;
        public static final int contentPaddingTop = 2130968938;

        private attr() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 2131099707;
        public static final int cardview_light_background = 2131099708;
        public static final int cardview_shadow_end_color = 2131099709;
        public static final int cardview_shadow_start_color = 2131099710;

        private color() {
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131165278;
        public static final int cardview_default_elevation = 2131165279;
        public static final int cardview_default_radius = 2131165280;

        private dimen() {
        }
    }

    public static final class style {
        public static final int Base_CardView = 2131951640;
        public static final int CardView = 2131951906;
        public static final int CardView_Dark = 2131951907;
        public static final int CardView_Light = 2131951908;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CardView = {16843071, 16843072, 2130968758, 2130968759, 2130968760, 2130968764, 2130968765, 2130968768, 2130968932, 2130968933, 2130968935, 2130968936, 2130968938};
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_android_minWidth = 0;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardPreventCornerOverlap = 6;
        public static final int CardView_cardUseCompatPadding = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingBottom = 9;
        public static final int CardView_contentPaddingLeft = 10;
        public static final int CardView_contentPaddingRight = 11;
        public static final int CardView_contentPaddingTop = 12;

        private styleable() {
        }
    }
}
