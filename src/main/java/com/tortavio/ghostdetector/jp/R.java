package com.tortavio.ghostdetector.jp;

public final class R {

    public static final class anim {
        public static int alpha_anim = 2130771980;
        public static int linear_interpolator = 2130772002;
        public static int rotate_view = 2130772012;

        private anim() {
        }
    }

    public static final class attr {
        public static int bg_color = 2130903160;
        public static int radius = 2130903992;
        public static int text_color = 2130904230;
        public static int theme_color = 2130904236;

        private attr() {
        }
    }

    public static final class color {
        public static int app_bg_bottom = 2131034141;
        public static int app_bg_top = 2131034142;
        public static int app_bg_top_white = 2131034143;
        public static int app_bg_trans_bottom = 2131034144;
        public static int app_bg_trans_top = 2131034145;
        public static int black = 2131034150;
        public static int colorAccent = 2131034169;
        public static int colorPrimary = 2131034170;
        public static int colorPrimaryDark = 2131034171;
        public static int dark_bg = 2131034183;
        public static int ic_launcher_background = 2131034232;
        public static int link_color = 2131034233;
        public static int purple_200 = 2131034868;
        public static int purple_500 = 2131034869;
        public static int purple_700 = 2131034870;
        public static int teal_200 = 2131034883;
        public static int teal_700 = 2131034884;
        public static int text_color = 2131034885;
        public static int text_color_secondary_color = 2131034886;
        public static int theme_blue = 2131034887;
        public static int theme_blue_bg = 2131034888;
        public static int theme_blue_dark = 2131034889;
        public static int theme_blue_main_dark = 2131034890;
        public static int theme_blue_text = 2131034891;
        public static int theme_dark = 2131034892;
        public static int theme_green = 2131034893;
        public static int theme_green_bg = 2131034894;
        public static int theme_green_dark = 2131034895;
        public static int theme_green_main_dark = 2131034896;
        public static int theme_green_text = 2131034897;
        public static int theme_grey = 2131034898;
        public static int theme_grey_bg = 2131034899;
        public static int theme_grey_dark = 2131034900;
        public static int theme_grey_main_dark = 2131034901;
        public static int theme_grey_text = 2131034902;
        public static int theme_main = 2131034903;
        public static int theme_main_bg = 2131034904;
        public static int theme_main_dark = 2131034905;
        public static int theme_main_text = 2131034906;
        public static int theme_orange = 2131034907;
        public static int theme_orange_bg = 2131034908;
        public static int theme_orange_dark = 2131034909;
        public static int theme_orange_main_dark = 2131034910;
        public static int theme_orange_text = 2131034911;
        public static int theme_red = 2131034912;
        public static int theme_red_bg = 2131034913;
        public static int theme_red_dark = 2131034914;
        public static int theme_red_main_dark = 2131034915;
        public static int theme_red_text = 2131034916;
        public static int welcome_screen = 2131034921;
        public static int white = 2131034922;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131099729;
        public static int activity_vertical_margin = 2131099730;
        public static int color_item_size = 2131099738;
        public static int color_item_size_small = 2131099739;
        public static int dialog_height = 2131099796;
        public static int dialog_width = 2131099797;
        public static int dot_size = 2131099800;
        public static int fab_margin = 2131099801;
        public static int margin_large = 2131100177;
        public static int margin_medium = 2131100178;
        public static int margin_medium_large = 2131100179;
        public static int margin_medium_small = 2131100180;
        public static int margin_small = 2131100181;
        public static int margin_smaller = 2131100182;
        public static int margin_tiny = 2131100183;
        public static int radar_radius = 2131100439;
        public static int radar_size = 2131100440;
        public static int ring_size = 2131100441;
        public static int text_medium = 2131100442;
        public static int text_small = 2131100443;
        public static int text_smaller = 2131100444;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int background = 2131165307;
        public static int background_trans = 2131165308;
        public static int baseline_more_vert_24 = 2131165309;
        public static int camera = 2131165318;
        public static int circle = 2131165319;
        public static int circle_color = 2131165320;
        public static int circle_color_blue = 2131165321;
        public static int circle_color_green = 2131165322;
        public static int circle_color_grey = 2131165323;
        public static int circle_color_main = 2131165324;
        public static int circle_color_orange = 2131165325;
        public static int circle_color_red = 2131165326;
        public static int circle_transparent = 2131165327;
        public static int dot4 = 2131165352;
        public static int dot_view = 2131165353;
        public static int ic_action_name = 2131165356;
        public static int ic_launcher_background = 2131165368;
        public static int ic_launcher_foreground = 2131165369;
        public static int ic_share = 2131165378;
        public static int info = 2131165379;
        public static int radar11 = 2131165453;
        public static int ring2 = 2131165454;

        private drawable() {
        }
    }

    public static final class id {
        public static int actionBar = 2131230768;
        public static int action_gdpr = 2131230782;
        public static int action_privacy = 2131230789;
        public static int action_settings = 2131230790;
        public static int adManagerAdView = 2131230794;
        public static int adsView = 2131230798;
        public static int camera = 2131230836;
        public static int color = 2131230857;
        public static int colorView = 2131230858;
        public static int consent = 2131230862;
        public static int dark = 2131230878;
        public static int dotView = 2131230899;
        public static int fragment_container = 2131230939;
        public static int holeView = 2131230955;
        public static int info = 2131230971;
        public static int interButton = 2131230973;
        public static int moreButton = 2131231029;
        public static int ok = 2131231074;
        public static int progressBar = 2131231099;
        public static int radarBackground = 2131231102;
        public static int radarView = 2131231103;
        public static int recyclerView = 2131231107;
        public static int ringView = 2131231115;
        public static int shareButton = 2131231158;
        public static int sound = 2131231173;
        public static int soundLayout = 2131231174;
        public static int start = 2131231189;
        public static int text = 2131231215;
        public static int textView = 2131231222;
        public static int title = 2131231233;
        public static int welcomeText = 2131231262;

        private id() {
        }
    }

    public static final class integer {
        public static int scale_factor = 2131296324;

        private integer() {
        }
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int activity_main_java = 2131427357;
        public static int activity_main_kotlin = 2131427358;
        public static int consent = 2131427362;
        public static int dialog_fragment_color_selection = 2131427379;
        public static int dialog_fragment_info = 2131427380;
        public static int fragment_detector = 2131427382;
        public static int fragment_main = 2131427383;
        public static int view_holder_color = 2131427464;

        private layout() {
        }
    }

    public static final class menu {
        public static int menu_main = 2131558400;
        public static int menu_more = 2131558401;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int beep = 2131755008;

        private raw() {
        }
    }

    public static final class string {
        public static int action_gdpr = 2131820571;
        public static int action_privacy = 2131820572;
        public static int action_settings = 2131820573;
        public static int app_name = 2131820575;
        public static int beep = 2131820577;
        public static int color = 2131820598;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131820599;
        public static int consent_dialog_message = 2131820618;
        public static int consent_dialog_title = 2131820619;
        public static int gcm_defaultSenderId = 2131820636;
        public static int gdpr = 2131820637;
        public static int google_api_key = 2131820638;
        public static int google_app_id = 2131820639;
        public static int google_crash_reporting_api_key = 2131820640;
        public static int google_storage_bucket = 2131820641;
        public static int info = 2131820646;
        public static int info_text = 2131820647;
        public static int offline_dialog_message = 2131820758;
        public static int ok = 2131820766;
        public static int permission_message = 2131820773;
        public static int permission_required = 2131820774;
        public static int project_id = 2131820776;
        public static int select_color = 2131820790;
        public static int share_app_message = 2131820792;
        public static int start = 2131820795;
        public static int video = 2131820803;
        public static int welcome_message = 2131820805;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886089;
        public static int AppTheme_AppBarOverlay = 2131886090;
        public static int AppTheme_FullScreen = 2131886091;
        public static int AppTheme_PopupOverlay = 2131886092;
        public static int StyleThemeBlue = 2131886513;
        public static int StyleThemeGreen = 2131886514;
        public static int StyleThemeGrey = 2131886515;
        public static int StyleThemeMain = 2131886516;
        public static int StyleThemeOrange = 2131886517;
        public static int StyleThemeRed = 2131886518;
        public static int Theme_Base = 2131886661;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] HoleView = {2130903992};
        public static int HoleView_radius = 0;

        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
        public static int file_paths = 2132017154;

        private xml() {
        }
    }

    private R() {
    }
}
