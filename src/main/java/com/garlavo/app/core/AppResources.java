/*
 * Holds fixed int identifiers as compile-time constants, grouped into three nested holder classes,
 * Id, Dimen and Layout, with no methods, no mutable state and no logic beyond the values
 * themselves. Callers read the fields statically, nothing changes at run time, and there is no
 * call order to respect. Every field is a static final int with a literal initializer, so javac
 * copies the value into each class that reads it, and an edit here reaches those readers only
 * after they are recompiled. The three groups draw on number ranges that never overlap. Within
 * each group an ascending run is followed by short appended blocks whose values fill gaps left in
 * that run.
 */
package com.garlavo.app.core;

/**
 * Final, so it can't be subclassed, and it declares no constructor, so Java supplies a public
 * no-argument one. An instance carries no state of its own, because every value lives in the
 * static fields of the nested classes. The class serves only as a namespace: a caller writes
 * AppResources.Id.m_play or AppResources.Layout.m_video and never needs an object. Nested classes
 * are static, so reaching their constants never creates or needs an outer instance.
 */
public final class AppResources {

    /**
     * Holds the largest group, with values from 2131230720 (ALT) up to 2131231155 (wrap_content).
     * That range sits above every Dimen value (highest 2131099924) and below every Layout value
     * (lowest 2131361792), so an Id constant compared for equality against a constant from either
     * other class is always false. The fields are constant variables in the Java sense, so they
     * can serve as case labels in a switch. Such a switch won't compile if two of its labels share
     * a value, so a new field must take a number no existing field uses.
     */
    public static final class Id {
        /**
         * The first six fields run consecutively from 2131230720 to 2131230725. The ascending run
         * then continues without a break from action0 at 2131230726, so these upper-case names
         * share one numeric sequence with the lower-case ones below them and are not kept in a
         * separate band.
         */
        public static final int ALT = 2131230720;
        public static final int CTRL = 2131230721;
        public static final int FUNCTION = 2131230722;
        public static final int META = 2131230723;
        public static final int SHIFT = 2131230724;
        public static final int SYM = 2131230725;
        /**
         * From here the values climb by one per line through add at 2131230746. The declaration
         * order in this run matches numeric order, but nothing depends on it. Each value is a
         * literal, not derived from its position, so moving a line changes no number and renaming
         * a field changes only the source that names it.
         */
        public static final int action0 = 2131230726;
        public static final int action_bar = 2131230727;
        public static final int action_bar_activity_content = 2131230728;
        public static final int action_bar_container = 2131230729;
        public static final int action_bar_root = 2131230730;
        public static final int action_bar_spinner = 2131230731;
        public static final int action_bar_subtitle = 2131230732;
        public static final int action_bar_title = 2131230733;
        public static final int action_container = 2131230734;
        public static final int action_context_bar = 2131230735;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_menu_divider = 2131230738;
        public static final int action_menu_presenter = 2131230739;
        public static final int action_mode_bar = 2131230740;
        public static final int action_mode_bar_stub = 2131230741;
        public static final int action_mode_close_button = 2131230742;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230744;
        public static final int activity_chooser_view_content = 2131230745;
        public static final int add = 2131230746;
        /**
         * The run jumps here from 2131230746 (add) to 2131230751. Part of that gap is filled
         * further down by agree_terms_of_use_checkbox and agree_terms_of_use_textview at
         * 2131230749 and 2131230750, which keep the values distinct even though those two fields
         * are declared far from their numeric neighbours.
         */
        public static final int alertTitle = 2131230751;
        public static final int all = 2131230752;
        public static final int always = 2131230753;
        /**
         * The step from always (2131230753) to async (2131230759) skips five numbers. Below,
         * app_geo_toolbar takes 2131230755, next to the two app info fields that sit in the same
         * stretch, so anyone reading only this sorted run would miss those three values.
         */
        public static final int async = 2131230759;
        public static final int auto = 2131230760;
        public static final int beginning = 2131230762;
        public static final int blocking = 2131230763;
        public static final int both = 2131230764;
        /**
         * Between bottom (2131230765) and buttonPanel (2131230768) lie 2131230766 and 2131230767,
         * taken by bottom_menu_icon and bottom_menu_title in the bottom nav block. The sorted run
         * is therefore not a full list of used numbers, and any new value has to be checked
         * against the appended blocks as well.
         */
        public static final int bottom = 2131230765;
        public static final int buttonPanel = 2131230768;
        public static final int calendar_grid = 2131230769;
        public static final int cancel_action = 2131230771;
        public static final int center = 2131230773;
        public static final int centerCrop = 2131230774;
        public static final int centerInside = 2131230775;
        public static final int checkbox = 2131230779;
        public static final int chronometer = 2131230780;
        public static final int collapseActionView = 2131230784;
        /**
         * After coordinator at 2131230788 the run resumes with custom at 2131230791.
         * creat_account_button in the register block holds 2131230790, inside that gap. The field
         * keeps its spelling as written, and callers must use that exact identifier.
         */
        public static final int container = 2131230786;
        public static final int contentPanel = 2131230787;
        public static final int coordinator = 2131230788;
        public static final int custom = 2131230791;
        public static final int customPanel = 2131230792;
        /**
         * customPanel ends at 2131230792 and day_of_month starts at 2131230802. The register
         * block's seven date_birth fields fill 2131230795 through 2131230801 without a hole:
         * date_birth, then day, month and year, each followed by its panel value one higher.
         */
        public static final int day_of_month = 2131230802;
        public static final int day_view_adapter_class = 2131230803;
        public static final int decor_content_parent = 2131230804;
        public static final int default_activity_button = 2131230805;
        public static final int design_bottom_sheet = 2131230806;
        public static final int design_menu_item_action_area = 2131230807;
        public static final int design_menu_item_action_area_stub = 2131230808;
        public static final int design_menu_item_text = 2131230809;
        public static final int design_navigation_view = 2131230810;
        public static final int disableHome = 2131230816;
        public static final int dismiss = 2131230817;
        public static final int double_click_pause = 2131230818;
        public static final int edit_query = 2131230819;
        public static final int end = 2131230820;
        public static final int end_padder = 2131230821;
        public static final int expand_activities_button = 2131230826;
        public static final int expanded_menu = 2131230827;
        public static final int fill = 2131230828;
        public static final int fill_parent = 2131230830;
        public static final int fitBottomStart = 2131230832;
        public static final int fitCenter = 2131230833;
        public static final int fitEnd = 2131230834;
        public static final int fitStart = 2131230835;
        public static final int fitXY = 2131230836;
        public static final int fixed = 2131230837;
        public static final int focusCrop = 2131230838;
        public static final int focus_non_view = 2131230839;
        public static final int forever = 2131230840;
        /**
         * forget_password_title sits at 2131230842, between forever (2131230840) and games_count
         * (2131230846). The forget password block adds forget_password_send_button at 2131230841
         * and the username pair at 2131230843 and 2131230844, so this title keeps its place in the
         * sorted run while its sibling values live with the appended group.
         */
        public static final int forget_password_title = 2131230842;
        /**
         * games_count and its suffix text take 2131230846 and 2131230847, and ghost_view follows
         * at 2131230850. The gap of two, 2131230848 and 2131230849, is taken by geo_map and
         * geo_message in the app geo block.
         */
        public static final int games_count = 2131230846;
        public static final int games_count_suffix_text = 2131230847;
        public static final int ghost_view = 2131230850;
        public static final int home = 2131230855;
        public static final int homeAsUp = 2131230856;
        public static final int horizontally = 2131230857;
        public static final int icon = 2131230858;
        public static final int icon_group = 2131230859;
        public static final int ifRoom = 2131230861;
        public static final int image = 2131230862;
        public static final int info = 2131230863;
        /**
         * italic at 2131230865 and item_touch_helper_previous_elevation at 2131230871 leave five
         * numbers between them. The item_order fields fill all of them: item_order_active
         * 2131230866, create_date 2131230867, empty 2131230868, name 2131230869 and title
         * 2131230870.
         */
        public static final int italic = 2131230865;
        public static final int item_touch_helper_previous_elevation = 2131230871;
        /**
         * landscape at 2131230879 follows keep_up_date_checkbox and keep_up_date_textview at
         * 2131230877 and 2131230878, declared in the register block. The sorted run itself jumps
         * from 2131230871 straight to here.
         */
        public static final int landscape = 2131230879;
        public static final int largeLabel = 2131230880;
        public static final int left = 2131230881;
        public static final int line1 = 2131230883;
        public static final int line3 = 2131230884;
        public static final int listMode = 2131230886;
        /**
         * list_item at 2131230887 and m_ad_midroll_panel at 2131230905 leave seventeen numbers,
         * 2131230888 through 2131230904, between them. Several appended blocks draw on that
         * stretch: list_view at 2131230888, the loading fields from 2131230889 to 2131230894, and
         * the login fields from 2131230897 to 2131230904.
         */
        public static final int list_item = 2131230887;
        /**
         * The m_ prefixed fields run from here to m_top_bar_panel at 2131230965 and mostly climb
         * by one. Small skips appear, for example m_position at 2131230952 followed by m_retry at
         * 2131230955, and m_space at 2131230961 followed by m_title at 2131230963.
         */
        public static final int m_ad_midroll_panel = 2131230905;
        public static final int m_ad_see_more = 2131230906;
        public static final int m_advertisement_counter = 2131230907;
        public static final int m_advertisement_current_remaining = 2131230908;
        public static final int m_advertisement_stop = 2131230909;
        public static final int m_aspect_ratio = 2131230910;
        public static final int m_audio = 2131230911;
        public static final int m_audio_text = 2131230912;
        public static final int m_back = 2131230913;
        public static final int m_background_panel = 2131230914;
        public static final int m_background_panel_logo_stub = 2131230915;
        public static final int m_background_panel_progress_stub = 2131230916;
        public static final int m_bitrate = 2131230917;
        public static final int m_bitrate_suffix = 2131230918;
        public static final int m_bitrate_text = 2131230919;
        public static final int m_bottom_bar_panel = 2131230920;
        public static final int m_cc_subtitles = 2131230921;
        public static final int m_center = 2131230922;
        public static final int m_center_bar_panel = 2131230923;
        public static final int m_center_bar_panel_collapsed = 2131230924;
        public static final int m_closed_caption = 2131230925;
        public static final int m_closed_caption_collapsed = 2131230926;
        public static final int m_connection_panel = 2131230927;
        public static final int m_connection_text = 2131230928;
        public static final int m_controller_fit_system_windows_panel = 2131230929;
        public static final int m_debug_render = 2131230930;
        public static final int m_description = 2131230931;
        public static final int m_duration = 2131230932;
        public static final int m_error_panel = 2131230933;
        public static final int m_error_text = 2131230934;
        public static final int m_foreground_panel = 2131230935;
        public static final int m_forward = 2131230936;
        public static final int m_full_screen = 2131230937;
        public static final int m_full_screen_extra = 2131230938;
        public static final int m_gesture_checkable_parent = 2131230939;
        public static final int m_gesture_current_position = 2131230940;
        public static final int m_gesture_scroll_position = 2131230941;
        public static final int m_gesture_seek_bar = 2131230942;
        public static final int m_loading_panel = 2131230943;
        public static final int m_loading_text = 2131230944;
        public static final int m_loading_text_dot = 2131230945;
        public static final int m_logo = 2131230946;
        public static final int m_message_panel = 2131230947;
        public static final int m_message_text = 2131230948;
        public static final int m_play = 2131230949;
        public static final int m_play_small = 2131230950;
        public static final int m_popup_position = 2131230951;
        public static final int m_position = 2131230952;
        public static final int m_retry = 2131230955;
        public static final int m_rewind = 2131230956;
        public static final int m_rewind_live = 2131230957;
        public static final int m_seek_bar = 2131230958;
        public static final int m_seek_group = 2131230959;
        public static final int m_selector_item_text = 2131230960;
        public static final int m_space = 2131230961;
        public static final int m_title = 2131230963;
        public static final int m_to_live = 2131230964;
        public static final int m_top_bar_panel = 2131230965;
        public static final int masked = 2131230967;
        public static final int match_parent = 2131230968;
        public static final int match_target = 2131230969;
        public static final int media_actions = 2131230970;
        public static final int message = 2131230976;
        public static final int middle = 2131230977;
        public static final int mini = 2131230978;
        public static final int multiply = 2131230985;
        /**
         * navigation_header_container takes 2131230987. The geo block's name field holds
         * 2131230986 just below it, so these two neighbours are declared more than one hundred
         * fifty lines apart.
         */
        public static final int navigation_header_container = 2131230987;
        /**
         * never at 2131230989 and none at 2131231000 leave exactly ten values, 2131230990 to
         * 2131230999. The nl_ webview and browser fields fill all ten: nl_browser_loading_center
         * 2131230990, nl_inner_webview 2131230991, back 2131230992, loading bottom 2131230993,
         * controller 2131230994, controller shadow 2131230995, external 2131230996, forward
         * 2131230997, refresh 2131230998 and stop 2131230999.
         */
        public static final int never = 2131230989;
        public static final int none = 2131231000;
        public static final int normal = 2131231001;
        public static final int notification_background = 2131231002;
        public static final int notification_main_column = 2131231003;
        /**
         * After notification_main_column_container at 2131231004 the run jumps to parallax at
         * 2131231012. The order block places order_history_recyclerview at 2131231007,
         * order_subscription_title at 2131231008 and order_video_title at 2131231009 inside that
         * gap.
         */
        public static final int notification_main_column_container = 2131231004;
        public static final int parallax = 2131231012;
        public static final int parentPanel = 2131231014;
        public static final int parent_matrix = 2131231015;
        public static final int pin = 2131231016;
        public static final int pinch_full_screen = 2131231017;
        public static final int popup_end = 2131231018;
        public static final int popup_middle = 2131231019;
        public static final int popup_start = 2131231020;
        public static final int progress_circular = 2131231021;
        public static final int progress_horizontal = 2131231022;
        /**
         * radio at 2131231023 and reverse_landscape at 2131231034 bracket exactly ten values. The
         * register_ fields use all of them in five field and panel pairs: confirmpwd 2131231024,
         * firstname 2131231026, lastname 2131231028, username 2131231030 and pwd 2131231032, each
         * panel one higher.
         */
        public static final int radio = 2131231023;
        public static final int reverse_landscape = 2131231034;
        public static final int right = 2131231035;
        public static final int right_icon = 2131231036;
        public static final int right_side = 2131231037;
        public static final int save_image_matrix = 2131231038;
        public static final int save_non_transition_alpha = 2131231039;
        public static final int save_scale_type = 2131231040;
        public static final int screen = 2131231041;
        public static final int scrollIndicatorDown = 2131231043;
        public static final int scrollIndicatorUp = 2131231044;
        public static final int scrollView = 2131231045;
        public static final int scroll_horizontal_seek = 2131231046;
        public static final int scroll_vertical_brightness = 2131231047;
        public static final int scroll_vertical_volume = 2131231048;
        public static final int scrollable = 2131231049;
        public static final int search_badge = 2131231050;
        public static final int search_bar = 2131231051;
        public static final int search_button = 2131231052;
        public static final int search_close_btn = 2131231053;
        public static final int search_edit_frame = 2131231054;
        public static final int search_go_btn = 2131231055;
        public static final int search_mag_icon = 2131231056;
        public static final int search_plate = 2131231057;
        public static final int search_src_text = 2131231058;
        public static final int search_voice_btn = 2131231060;
        public static final int select_dialog_listview = 2131231061;
        public static final int sensor = 2131231062;
        public static final int sensor_landscape = 2131231063;
        public static final int shortcut = 2131231065;
        public static final int showCustom = 2131231066;
        public static final int showHome = 2131231067;
        public static final int showTitle = 2131231068;
        public static final int smallLabel = 2131231070;
        public static final int snackbar_action = 2131231071;
        public static final int snackbar_text = 2131231072;
        public static final int spacer = 2131231074;
        public static final int split_action_bar = 2131231076;
        public static final int src_atop = 2131231079;
        public static final int src_in = 2131231080;
        public static final int src_over = 2131231081;
        public static final int start = 2131231083;
        public static final int status_bar_latest_event_content = 2131231084;
        public static final int submenuarrow = 2131231085;
        public static final int submit_area = 2131231086;
        public static final int tabMode = 2131231089;
        public static final int target_end = 2131231090;
        public static final int target_middle = 2131231091;
        /**
         * Between target_start (2131231092) and text (2131231094) the single value 2131231093
         * belongs to terms_of_use_textview in the register block.
         */
        public static final int target_start = 2131231092;
        public static final int text = 2131231094;
        public static final int text2 = 2131231095;
        public static final int textSpacerNoButtons = 2131231096;
        public static final int textSpacerNoTitle = 2131231097;
        public static final int text_input_password_toggle = 2131231099;
        public static final int textinput_counter = 2131231100;
        public static final int textinput_error = 2131231101;
        public static final int time = 2131231102;
        public static final int title = 2131231108;
        public static final int titleDividerNoCustom = 2131231109;
        public static final int title_template = 2131231110;
        public static final int top = 2131231114;
        public static final int topPanel = 2131231115;
        public static final int touch_outside = 2131231119;
        public static final int transition_current_scene = 2131231120;
        public static final int transition_layout_save = 2131231121;
        public static final int transition_position = 2131231122;
        public static final int transition_scene_layoutid_cache = 2131231123;
        public static final int transition_transform = 2131231124;
        /**
         * The run climbs from useLogo (2131231137) to vertically (2131231142). The geo block's
         * value field takes 2131231140 inside that step.
         */
        public static final int uniform = 2131231133;
        public static final int unspecified = 2131231134;
        public static final int up = 2131231135;
        public static final int update = 2131231136;
        public static final int useLogo = 2131231137;
        public static final int vertically = 2131231142;
        public static final int view_offset_helper = 2131231147;
        /**
         * visible at 2131231149 and withText at 2131231153 surround webview_navigation_container
         * at 2131231151. wrap_content, two lines down, holds the highest value in Id.
         */
        public static final int visible = 2131231149;
        public static final int withText = 2131231153;
        public static final int wrap_content = 2131231155;
        //login
        public static final int login_username = 2131230903;
        public static final int login_username_panel = 2131230904;
        public static final int login_password = 2131230900;
        public static final int login_password_panel = 2131230901;
        public static final int login_in_btn_forgot_password = 2131230897;
        public static final int login_in_btn_register = 2131230898;
        public static final int login_in_button = 2131230899;
        //register
        public static final int date_birth_year = 2131230800;
        public static final int date_birth_year_panel = 2131230801;
        public static final int date_birth_month = 2131230798;
        public static final int date_birth_month_panel = 2131230799;
        public static final int date_birth_day = 2131230796;
        public static final int date_birth_day_panel = 2131230797;
        public static final int date_birth = 2131230795;
        public static final int register_userconfirmpwd = 2131231024;
        public static final int register_userconfirmpwd_panel = 2131231025;
        public static final int register_userlastname = 2131231028;
        public static final int register_userlastname_panel = 2131231029;
        public static final int register_userpwd = 2131231032;
        public static final int register_userpwd_panel = 2131231033;
        public static final int register_username = 2131231030;
        public static final int register_username_panel = 2131231031;
        public static final int register_userfirstname = 2131231026;
        public static final int register_userfirstname_panel = 2131231027;
        public static final int keep_up_date_checkbox = 2131230877;
        public static final int keep_up_date_textview = 2131230878;
        public static final int agree_terms_of_use_checkbox = 2131230749;
        public static final int agree_terms_of_use_textview = 2131230750;
        public static final int terms_of_use_textview = 2131231093;
        public static final int creat_account_button = 2131230790;
        //forget password
        public static final int forget_password_username = 2131230843;
        public static final int forget_password_username_panel = 2131230844;
        public static final int forget_password_send_button = 2131230841;
        /**
         * The three loading fields after the forget password entries sit at 2131230894, 2131230889
         * and 2131230891. They share the 2131230888 to 2131230894 stretch with loading_root and
         * loading_retry_message, which are declared much lower in the bottom nav block.
         */
        public static final int loading_view_content = 2131230894;
        public static final int loading_message = 2131230889;
        public static final int loading_progressbar = 2131230891;
        /**
         * These seven nl_ fields, together with nl_webview_controller and its shadow declared
         * later, make up the full set of ten nl_ values between never and none in the sorted run.
         */
        public static final int nl_browser_loading_center = 2131230990;
        public static final int nl_webview_browser_loading_bottom = 2131230993;
        public static final int nl_inner_webview = 2131230991;
        public static final int nl_webview_back_btn = 2131230992;
        public static final int nl_webview_stop_btn = 2131230999;
        public static final int nl_webview_refresh_btn = 2131230998;
        public static final int nl_webview_forward_btn = 2131230997;
        public static final int nl_webview_external_browser_btn = 2131230996;
        /**
         * The order entries mix two stretches: the recyclerview and the two order titles at
         * 2131231007 to 2131231009, and the five item_order fields at 2131230866 to 2131230870.
         */
        public static final int order_history_recyclerview = 2131231007;
        public static final int item_order_title = 2131230870;
        public static final int item_order_empty = 2131230868;
        public static final int item_order_name = 2131230869;
        public static final int item_order_active = 2131230866;
        public static final int item_order_create_date = 2131230867;
        public static final int order_subscription_title = 2131231008;
        public static final int order_video_title = 2131231009;
        //app info
        public static final int app_info_send_btn = 2131230757;
        /**
         * app_info_garlavo_logo (2131230756) sits just below app_info_send_btn (2131230757). Both
         * lie between always (2131230753) and async (2131230759).
         */
        public static final int app_info_garlavo_logo = 2131230756;
        //app geo
        public static final int app_geo_toolbar = 2131230755;
        public static final int geo_map = 2131230848;
        public static final int geo_message = 2131230849;
        public static final int name = 2131230986;
        public static final int value = 2131231140;
        //bottom nav
        public static final int bottom_menu_icon = 2131230766;
        public static final int bottom_menu_title = 2131230767;
        public static final int loading_root = 2131230893;
        public static final int loading_retry_message = 2131230892;
        public static final int webview_navigation_container = 2131231151;
        public static final int nl_webview_controller = 2131230994;
        public static final int nl_webview_controller_shadow = 2131230995;
        public static final int list_view = 2131230888;

        /**
         * A public no-argument constructor that does nothing. All members are static, so an Id
         * instance carries nothing a caller can use, and constants are read through the class name
         * instead.
         */
        public Id() {
        }
    }

    /**
     * Holds values from 2131099648 to 2131099924, the lowest of the three groups, so no Dimen
     * constant equals any Id or Layout constant. As with Id, the fields are compile-time
     * constants, so editing a number here leaves callers compiled earlier holding the old value
     * until they are rebuilt.
     */
    public static final class Dimen {
        /**
         * The run climbs by one from here through calendar_text_small at 2131099729, then jumps to
         * compat_button_inset_horizontal_material at 2131099744. That leaves fourteen numbers,
         * 2131099730 to 2131099743, of which common_recycle_view_item_divider at the end of the
         * class takes 2131099739.
         */
        public static final int abc_action_bar_content_inset_material = 2131099648;
        public static final int abc_action_bar_content_inset_with_nav = 2131099649;
        public static final int abc_action_bar_default_height_material = 2131099650;
        public static final int abc_action_bar_default_padding_end_material = 2131099651;
        public static final int abc_action_bar_default_padding_start_material = 2131099652;
        public static final int abc_action_bar_elevation_material = 2131099653;
        public static final int abc_action_bar_icon_vertical_padding_material = 2131099654;
        public static final int abc_action_bar_overflow_padding_end_material = 2131099655;
        public static final int abc_action_bar_overflow_padding_start_material = 2131099656;
        public static final int abc_action_bar_progress_bar_size = 2131099657;
        public static final int abc_action_bar_stacked_max_height = 2131099658;
        public static final int abc_action_bar_stacked_tab_max_width = 2131099659;
        public static final int abc_action_bar_subtitle_bottom_margin_material = 2131099660;
        public static final int abc_action_bar_subtitle_top_margin_material = 2131099661;
        public static final int abc_action_button_min_height_material = 2131099662;
        public static final int abc_action_button_min_width_material = 2131099663;
        public static final int abc_action_button_min_width_overflow_material = 2131099664;
        public static final int abc_alert_dialog_button_bar_height = 2131099665;
        public static final int abc_button_inset_horizontal_material = 2131099666;
        public static final int abc_button_inset_vertical_material = 2131099667;
        public static final int abc_button_padding_horizontal_material = 2131099668;
        public static final int abc_button_padding_vertical_material = 2131099669;
        public static final int abc_cascading_menus_min_smallest_width = 2131099670;
        public static final int abc_config_prefDialogWidth = 2131099671;
        public static final int abc_control_corner_material = 2131099672;
        public static final int abc_control_inset_material = 2131099673;
        public static final int abc_control_padding_material = 2131099674;
        public static final int abc_dialog_fixed_height_major = 2131099675;
        public static final int abc_dialog_fixed_height_minor = 2131099676;
        public static final int abc_dialog_fixed_width_major = 2131099677;
        public static final int abc_dialog_fixed_width_minor = 2131099678;
        public static final int abc_dialog_list_padding_bottom_no_buttons = 2131099679;
        public static final int abc_dialog_list_padding_top_no_title = 2131099680;
        public static final int abc_dialog_min_width_major = 2131099681;
        public static final int abc_dialog_min_width_minor = 2131099682;
        public static final int abc_dialog_padding_material = 2131099683;
        public static final int abc_dialog_padding_top_material = 2131099684;
        public static final int abc_dialog_title_divider_material = 2131099685;
        public static final int abc_disabled_alpha_material_dark = 2131099686;
        public static final int abc_disabled_alpha_material_light = 2131099687;
        public static final int abc_dropdownitem_icon_width = 2131099688;
        public static final int abc_dropdownitem_text_padding_left = 2131099689;
        public static final int abc_dropdownitem_text_padding_right = 2131099690;
        public static final int abc_edit_text_inset_bottom_material = 2131099691;
        public static final int abc_edit_text_inset_horizontal_material = 2131099692;
        public static final int abc_edit_text_inset_top_material = 2131099693;
        public static final int abc_floating_window_z = 2131099694;
        public static final int abc_list_item_padding_horizontal_material = 2131099695;
        public static final int abc_panel_menu_list_width = 2131099696;
        public static final int abc_progress_bar_height_material = 2131099697;
        public static final int abc_search_view_preferred_height = 2131099698;
        public static final int abc_search_view_preferred_width = 2131099699;
        public static final int abc_seekbar_track_background_height_material = 2131099700;
        public static final int abc_seekbar_track_progress_height_material = 2131099701;
        public static final int abc_select_dialog_padding_start_material = 2131099702;
        public static final int abc_switch_padding = 2131099703;
        public static final int abc_text_size_body_1_material = 2131099704;
        public static final int abc_text_size_body_2_material = 2131099705;
        public static final int abc_text_size_button_material = 2131099706;
        public static final int abc_text_size_caption_material = 2131099707;
        public static final int abc_text_size_display_1_material = 2131099708;
        public static final int abc_text_size_display_2_material = 2131099709;
        public static final int abc_text_size_display_3_material = 2131099710;
        public static final int abc_text_size_display_4_material = 2131099711;
        public static final int abc_text_size_headline_material = 2131099712;
        public static final int abc_text_size_large_material = 2131099713;
        public static final int abc_text_size_medium_material = 2131099714;
        public static final int abc_text_size_menu_header_material = 2131099715;
        public static final int abc_text_size_menu_material = 2131099716;
        public static final int abc_text_size_small_material = 2131099717;
        public static final int abc_text_size_subhead_material = 2131099718;
        public static final int abc_text_size_subtitle_material_toolbar = 2131099719;
        public static final int abc_text_size_title_material = 2131099720;
        public static final int abc_text_size_title_material_toolbar = 2131099721;
        public static final int app_bars_elevation = 2131099722;
        public static final int border_width = 2131099723;
        public static final int calendar_cell_height = 2131099724;
        public static final int calendar_day_headers_paddingbottom = 2131099725;
        public static final int calendar_month_title_bottommargin = 2131099726;
        public static final int calendar_month_topmargin = 2131099727;
        public static final int calendar_text_medium = 2131099728;
        public static final int calendar_text_small = 2131099729;
        public static final int compat_button_inset_horizontal_material = 2131099744;
        public static final int compat_button_inset_vertical_material = 2131099745;
        public static final int compat_button_padding_horizontal_material = 2131099746;
        public static final int compat_button_padding_vertical_material = 2131099747;
        public static final int compat_control_corner_material = 2131099748;
        public static final int default_stroke_width = 2131099749;
        public static final int design_appbar_elevation = 2131099750;
        public static final int design_bottom_navigation_active_item_max_width = 2131099751;
        public static final int design_bottom_navigation_active_text_size = 2131099752;
        public static final int design_bottom_navigation_elevation = 2131099753;
        public static final int design_bottom_navigation_height = 2131099754;
        public static final int design_bottom_navigation_item_max_width = 2131099755;
        public static final int design_bottom_navigation_item_min_width = 2131099756;
        public static final int design_bottom_navigation_margin = 2131099757;
        public static final int design_bottom_navigation_shadow_height = 2131099758;
        public static final int design_bottom_navigation_text_size = 2131099759;
        public static final int design_bottom_sheet_modal_elevation = 2131099760;
        public static final int design_bottom_sheet_peek_height_min = 2131099761;
        public static final int design_fab_border_width = 2131099762;
        public static final int design_fab_elevation = 2131099763;
        public static final int design_fab_image_size = 2131099764;
        public static final int design_fab_size_mini = 2131099765;
        public static final int design_fab_size_normal = 2131099766;
        public static final int design_fab_translation_z_pressed = 2131099767;
        public static final int design_navigation_elevation = 2131099768;
        public static final int design_navigation_icon_padding = 2131099769;
        public static final int design_navigation_icon_size = 2131099770;
        public static final int design_navigation_max_width = 2131099771;
        public static final int design_navigation_padding_bottom = 2131099772;
        public static final int design_navigation_separator_vertical_padding = 2131099773;
        public static final int design_snackbar_action_inline_max_width = 2131099774;
        public static final int design_snackbar_background_corner_radius = 2131099775;
        public static final int design_snackbar_elevation = 2131099776;
        public static final int design_snackbar_extra_spacing_horizontal = 2131099777;
        public static final int design_snackbar_max_width = 2131099778;
        public static final int design_snackbar_min_width = 2131099779;
        public static final int design_snackbar_padding_horizontal = 2131099780;
        public static final int design_snackbar_padding_vertical = 2131099781;
        public static final int design_snackbar_padding_vertical_2lines = 2131099782;
        public static final int design_snackbar_text_size = 2131099783;
        public static final int design_tab_max_width = 2131099784;
        public static final int design_tab_scrollable_min_width = 2131099785;
        public static final int design_tab_text_size = 2131099786;
        public static final int design_tab_text_size_2line = 2131099787;
        /**
         * disabled_alpha_material_light at 2131099789 is followed by fastscroll_default_thickness
         * at 2131099791, skipping one number. Two fields below, hint_pressed_alpha_material_light
         * at 2131099800 and item_touch_helper_max_drag_scroll_per_frame at 2131099802 leave
         * 2131099801, which inline_video_bottom_margin takes.
         */
        public static final int disabled_alpha_material_dark = 2131099788;
        public static final int disabled_alpha_material_light = 2131099789;
        public static final int fastscroll_default_thickness = 2131099791;
        public static final int fastscroll_margin = 2131099792;
        public static final int fastscroll_minimum_range = 2131099793;
        public static final int highlight_alpha_material_colored = 2131099794;
        public static final int highlight_alpha_material_dark = 2131099795;
        public static final int highlight_alpha_material_light = 2131099796;
        public static final int hint_alpha_material_dark = 2131099797;
        public static final int hint_alpha_material_light = 2131099798;
        public static final int hint_pressed_alpha_material_dark = 2131099799;
        public static final int hint_pressed_alpha_material_light = 2131099800;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099802;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099803;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099804;
        /**
         * Many m_ fields come in sets with a plain name plus _tablet and sometimes _tablet_7_inch,
         * such as m_advertisement_controller_height at 2131099807, 2131099808 and 2131099809. Each
         * variant is a separate constant with its own value, and nothing in this class picks among
         * them, so a caller names the variant it wants directly.
         */
        public static final int m_adstitcher_click_padding_left_right = 2131099805;
        public static final int m_adstitcher_click_padding_top_bottom = 2131099806;
        public static final int m_advertisement_controller_height = 2131099807;
        public static final int m_advertisement_controller_height_tablet = 2131099808;
        public static final int m_advertisement_controller_height_tablet_7_inch = 2131099809;
        public static final int m_advertisement_controller_remaining_width = 2131099810;
        public static final int m_advertisement_controller_remaining_width_tablet = 2131099811;
        public static final int m_advertisement_controller_remaining_width_tablet_7_inch = 2131099812;
        public static final int m_advertisement_controller_stop_width = 2131099813;
        public static final int m_advertisement_controller_stop_width_tablet = 2131099814;
        public static final int m_advertisement_controller_stop_width_tablet_7_inch = 2131099815;
        public static final int m_advertisement_controller_text_size = 2131099816;
        public static final int m_advertisement_controller_text_size_tablet = 2131099817;
        public static final int m_advertisement_controller_text_size_tablet_7_inch = 2131099818;
        public static final int m_advertisement_controller_text_space = 2131099819;
        public static final int m_advertisement_controller_text_space_tablet = 2131099820;
        public static final int m_advertisement_controller_text_space_tablet_7_inch = 2131099821;
        public static final int m_background_panel_center_margin_bottom = 2131099822;
        public static final int m_background_panel_center_margin_bottom_tablet = 2131099823;
        public static final int m_background_panel_center_margin_top = 2131099824;
        public static final int m_background_panel_center_margin_top_tablet = 2131099825;
        public static final int m_center_bar_padding = 2131099826;
        public static final int m_center_bar_padding_tablet = 2131099827;
        public static final int m_center_bar_padding_tablet_7_inch = 2131099828;
        public static final int m_center_bar_panel_collapsed_height = 2131099829;
        public static final int m_center_bar_panel_collapsed_width = 2131099830;
        public static final int m_center_bar_panel_margin_bottom = 2131099831;
        public static final int m_center_bar_panel_margin_bottom_tablet = 2131099832;
        public static final int m_common_bar_panel_height = 2131099833;
        public static final int m_common_bar_panel_height_tablet = 2131099834;
        public static final int m_common_button_height = 2131099835;
        public static final int m_common_button_height_tablet = 2131099836;
        public static final int m_common_button_width = 2131099837;
        public static final int m_common_button_width_bottom_panel = 2131099838;
        public static final int m_common_button_width_bottom_panel_tablet = 2131099839;
        public static final int m_common_button_width_center_panel = 2131099840;
        public static final int m_common_button_width_center_panel_tablet = 2131099841;
        public static final int m_common_button_width_extra_large = 2131099842;
        public static final int m_common_button_width_extra_large_tablet = 2131099843;
        public static final int m_common_button_width_tablet = 2131099844;
        public static final int m_common_description_text_size = 2131099845;
        public static final int m_common_description_text_size_tablet = 2131099846;
        public static final int m_common_selector_description_text_size = 2131099847;
        public static final int m_common_selector_description_text_size_tablet = 2131099848;
        public static final int m_common_selector_padding_left = 2131099849;
        public static final int m_common_selector_padding_left_tablet = 2131099850;
        /**
         * The m_common_selector_text_scape pair keeps its spelling as written. Renaming it would
         * break every caller that names it, even though the values 2131099851 and 2131099852 would
         * stay the same.
         */
        public static final int m_common_selector_text_scape = 2131099851;
        public static final int m_common_selector_text_scape_tablet = 2131099852;
        public static final int m_common_selector_title_text_size = 2131099853;
        public static final int m_common_selector_title_text_size_tablet = 2131099854;
        public static final int m_common_selector_width = 2131099855;
        public static final int m_common_selector_width_half = 2131099856;
        public static final int m_common_selector_width_tablet = 2131099857;
        public static final int m_common_selector_width_tablet_half = 2131099858;
        public static final int m_common_text_size = 2131099859;
        public static final int m_common_text_size_tablet = 2131099860;
        public static final int m_common_title_text_size = 2131099861;
        public static final int m_common_title_text_size_tablet = 2131099862;
        public static final int m_gesture_text_size = 2131099863;
        public static final int m_gesture_text_size_tablet = 2131099864;
        public static final int m_gesture_text_size_tablet_7_inch = 2131099865;
        public static final int m_gesture_window_height = 2131099866;
        public static final int m_gesture_window_height_tablet = 2131099867;
        public static final int m_gesture_window_height_tablet_7_inch = 2131099868;
        public static final int m_gesture_window_min_height = 2131099869;
        public static final int m_gesture_window_min_height_tablet = 2131099870;
        public static final int m_gesture_window_min_height_tablet_7_inch = 2131099871;
        public static final int m_gesture_window_width = 2131099872;
        public static final int m_gesture_window_width_tablet = 2131099873;
        public static final int m_gesture_window_width_tablet_7_inch = 2131099874;
        public static final int m_seek_bar_height = 2131099875;
        public static final int m_seek_bar_height_tablet = 2131099876;
        public static final int m_seek_bar_margin = 2131099877;
        public static final int m_seek_bar_margin_tablet = 2131099878;
        public static final int m_seek_bar_margin_tablet_7_inch = 2131099879;
        public static final int m_seek_bar_thumb_offset = 2131099880;
        public static final int m_seek_bar_thumb_offset_tablet = 2131099881;
        public static final int m_seek_group_margin = 2131099882;
        public static final int m_seek_group_margin_tablet = 2131099883;
        public static final int m_seek_group_margin_tablet_7_inch = 2131099884;
        public static final int m_seek_group_space = 2131099885;
        public static final int m_seek_group_space_tablet = 2131099886;
        public static final int m_seek_group_space_tablet_7_inch = 2131099887;
        public static final int m_seek_group_text_size = 2131099888;
        public static final int m_seek_group_text_size_tablet = 2131099889;
        public static final int m_seek_group_time_width = 2131099890;
        public static final int m_seek_group_time_width_tablet = 2131099891;
        public static final int m_seek_group_time_width_tablet_7_inch = 2131099892;
        public static final int m_top_bar_panel_text_margin_left = 2131099893;
        public static final int m_top_bar_panel_text_margin_left_tablet = 2131099894;
        public static final int m_top_bar_panel_text_margin_right = 2131099895;
        public static final int m_top_bar_panel_text_margin_right_tablet = 2131099896;
        public static final int notification_action_icon_size = 2131099897;
        public static final int notification_action_text_size = 2131099898;
        public static final int notification_big_circle_margin = 2131099899;
        public static final int notification_content_margin_start = 2131099900;
        public static final int notification_large_icon_height = 2131099901;
        public static final int notification_large_icon_width = 2131099902;
        public static final int notification_main_column_padding_top = 2131099903;
        public static final int notification_media_narrow_margin = 2131099904;
        public static final int notification_right_icon_size = 2131099905;
        public static final int notification_right_side_padding_top = 2131099906;
        public static final int notification_small_icon_background_padding = 2131099907;
        public static final int notification_small_icon_size_as_large = 2131099908;
        public static final int notification_subtext_size = 2131099909;
        public static final int notification_top_pad = 2131099910;
        public static final int notification_top_pad_large_text = 2131099911;
        public static final int tooltip_corner_radius = 2131099912;
        public static final int tooltip_horizontal_padding = 2131099913;
        public static final int tooltip_margin = 2131099914;
        public static final int tooltip_precise_anchor_extra_offset = 2131099915;
        public static final int tooltip_precise_anchor_threshold = 2131099916;
        public static final int tooltip_vertical_padding = 2131099917;
        public static final int tooltip_y_offset_non_touch = 2131099918;
        /**
         * tooltip_y_offset_touch at 2131099919 is followed by video_floating_height at 2131099923,
         * skipping three numbers. The two video_floating fields are the highest Dimen values.
         */
        public static final int tooltip_y_offset_touch = 2131099919;
        public static final int video_floating_height = 2131099923;
        public static final int video_floating_width = 2131099924;
        /**
         * These two fields come after the sorted run but fill gaps inside it: 2131099801 between
         * the hint_pressed and item_touch_helper values, and 2131099739 in the stretch after the
         * calendar values.
         */
        public static final int inline_video_bottom_margin = 2131099801;
        public static final int common_recycle_view_item_divider = 2131099739;

        /**
         * A do-nothing public constructor, as in Id; every Dimen member is static and read through
         * the class name.
         */
        public Dimen() {
        }
    }

    /**
     * Holds values from 2131361792 to 2131361944, above every Id and Dimen value, so a Layout
     * constant never equals a constant from the other two classes. The fields are constant
     * variables, so they can be switch labels, provided the labels in one switch stay distinct.
     */
    public static final class Layout {
        /**
         * The abc_ fields climb by one from 2131361792 to 2131361818. The next value,
         * activity_appgeo at 2131361820, skips 2131361819.
         */
        public static final int abc_action_bar_title_item = 2131361792;
        public static final int abc_action_bar_up_container = 2131361793;
        public static final int abc_action_bar_view_list_nav_layout = 2131361794;
        public static final int abc_action_menu_item_layout = 2131361795;
        public static final int abc_action_menu_layout = 2131361796;
        public static final int abc_action_mode_bar = 2131361797;
        public static final int abc_action_mode_close_item_material = 2131361798;
        public static final int abc_activity_chooser_view = 2131361799;
        public static final int abc_activity_chooser_view_list_item = 2131361800;
        public static final int abc_alert_dialog_button_bar_material = 2131361801;
        public static final int abc_alert_dialog_material = 2131361802;
        public static final int abc_alert_dialog_title_material = 2131361803;
        public static final int abc_dialog_title_material = 2131361804;
        public static final int abc_expanded_menu_layout = 2131361805;
        public static final int abc_list_menu_item_checkbox = 2131361806;
        public static final int abc_list_menu_item_icon = 2131361807;
        public static final int abc_list_menu_item_layout = 2131361808;
        public static final int abc_list_menu_item_radio = 2131361809;
        public static final int abc_popup_menu_header_item_layout = 2131361810;
        public static final int abc_popup_menu_item_layout = 2131361811;
        public static final int abc_screen_content_include = 2131361812;
        public static final int abc_screen_simple = 2131361813;
        public static final int abc_screen_simple_overlay_action_mode = 2131361814;
        public static final int abc_screen_toolbar = 2131361815;
        public static final int abc_search_dropdown_item_icons_2line = 2131361816;
        public static final int abc_search_view = 2131361817;
        public static final int abc_select_dialog_material = 2131361818;
        public static final int activity_appgeo = 2131361820;
        /**
         * comp_appinfo_list_footer at 2131361830 opens a small group of comp_ fields with gaps
         * between them: loading at 2131361835, then the webview pair at 2131361840 and 2131361841,
         * which leads straight into the design_ run.
         */
        public static final int comp_appinfo_list_footer = 2131361830;
        public static final int comp_loading_layout = 2131361835;
        public static final int comp_webview = 2131361840;
        public static final int comp_webview_controller = 2131361841;
        public static final int design_bottom_navigation_item = 2131361842;
        public static final int design_bottom_sheet_dialog = 2131361843;
        public static final int design_layout_snackbar = 2131361844;
        public static final int design_layout_snackbar_include = 2131361845;
        public static final int design_layout_tab_icon = 2131361846;
        public static final int design_layout_tab_text = 2131361847;
        public static final int design_menu_item_action_area = 2131361848;
        public static final int design_navigation_item = 2131361849;
        public static final int design_navigation_item_header = 2131361850;
        public static final int design_navigation_item_separator = 2131361851;
        public static final int design_navigation_item_subheader = 2131361852;
        public static final int design_navigation_menu = 2131361853;
        public static final int design_navigation_menu_item = 2131361854;
        public static final int design_text_input_password_icon = 2131361855;
        /**
         * The sorted run jumps from design_text_input_password_icon at 2131361855 to
         * item_schedule_decorator_default at 2131361888. The block after the heading below draws
         * on that gap with values from 2131361859 to 2131361886.
         */
        public static final int item_schedule_decorator_default = 2131361888;
        public static final int m_advertisement_controller = 2131361890;
        public static final int m_controller = 2131361891;
        public static final int m_controller_background_panel = 2131361892;
        public static final int m_controller_background_panel_logo = 2131361893;
        public static final int m_controller_background_panel_progress = 2131361894;
        public static final int m_controller_bottom_bar_panel = 2131361895;
        public static final int m_controller_bottom_bar_panel_tablet = 2131361896;
        public static final int m_controller_center_bar_panel = 2131361897;
        public static final int m_controller_center_bar_panel_collapsed = 2131361898;
        public static final int m_controller_connection_panel = 2131361899;
        public static final int m_controller_debug_render = 2131361900;
        public static final int m_controller_tablet = 2131361901;
        public static final int m_controller_top_bar_panel = 2131361902;
        public static final int m_gesture_popup_brightness = 2131361903;
        public static final int m_gesture_popup_fast_seek = 2131361904;
        public static final int m_gesture_popup_volume = 2131361905;
        /**
         * m_midroll_panel at 2131361906 and m_seek_bar_text_popup at 2131361908 skip one number. A
         * few lines on, m_selector_list_popup_tablet at 2131361916 and m_space at 2131361919 skip
         * two.
         */
        public static final int m_midroll_panel = 2131361906;
        public static final int m_seek_bar_text_popup = 2131361908;
        public static final int m_selector_audio_item = 2131361909;
        public static final int m_selector_audio_item_tablet = 2131361910;
        public static final int m_selector_bitrate_item = 2131361911;
        public static final int m_selector_bitrate_item_tablet = 2131361912;
        public static final int m_selector_list_item = 2131361913;
        public static final int m_selector_list_item_tablet = 2131361914;
        public static final int m_selector_list_popup = 2131361915;
        public static final int m_selector_list_popup_tablet = 2131361916;
        public static final int m_space = 2131361919;
        public static final int m_video = 2131361920;
        public static final int month = 2131361921;
        public static final int notification_action = 2131361922;
        public static final int notification_action_tombstone = 2131361923;
        public static final int notification_media_action = 2131361924;
        public static final int notification_media_cancel_action = 2131361925;
        public static final int notification_template_big_media = 2131361926;
        public static final int notification_template_big_media_custom = 2131361927;
        public static final int notification_template_big_media_narrow = 2131361928;
        public static final int notification_template_big_media_narrow_custom = 2131361929;
        public static final int notification_template_custom_big = 2131361930;
        public static final int notification_template_icon_group = 2131361931;
        public static final int notification_template_lines_media = 2131361932;
        public static final int notification_template_media = 2131361933;
        public static final int notification_template_media_custom = 2131361934;
        public static final int notification_template_part_chronometer = 2131361935;
        public static final int notification_template_part_time = 2131361936;
        public static final int select_dialog_item_material = 2131361938;
        public static final int select_dialog_multichoice_material = 2131361939;
        public static final int select_dialog_singlechoice_material = 2131361940;
        public static final int support_simple_spinner_dropdown_item = 2131361941;
        public static final int tooltip = 2131361943;
        /**
         * week holds 2131361944, the highest Layout value, after tooltip at 2131361943. Everything
         * past this line belongs to the appended block, whose values all sit lower.
         */
        public static final int week = 2131361944;
        //forget password
        public static final int fragment_account_forgot_password = 2131361859;
        public static final int fragment_account_signin = 2131361862;
        public static final int fragment_account_register = 2131361861;
        public static final int fragment_appinfo = 2131361863;
        public static final int fragment_logout = 2131361867;
        public static final int item_appinfo = 2131361872;
        public static final int item_bottom_navigation = 2131361873;
        /**
         * The order history screen sits at 2131361860, while its four item layouts sit together at
         * 2131361883 to 2131361886. Content, at the lowest of those numbers, is declared last.
         */
        public static final int fragment_account_order_history = 2131361860;
        public static final int item_order_history_empty = 2131361884;
        public static final int item_order_history_label = 2131361885;
        public static final int item_order_history_title = 2131361886;
        public static final int item_order_history_content = 2131361883;

        /**
         * A public no-argument constructor with no body, like those in Id and Dimen. It gives
         * Layout instances with no fields of their own.
         */
        public Layout() {
        }
    }
}
