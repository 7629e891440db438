package com.dorvolor.android.citybus;

public final class R
{
    public static final class attr
    {
    }


    public static final class drawable
    {
        public static final int alpha_100x70 = 2130837504;
        public static final int app_bg = 2130837505;
        public static final int back = 2130837506;
        public static final int background_centralpoint = 2130837507;
        public static final int between = 2130837508;
        public static final int black = 2130837598;
        public static final int blue = 2130837600;
        public static final int bottombar_activebg = 2130837509;
        public static final int bottombar_bg = 2130837510;
        public static final int box_down = 2130837511;
        public static final int box_search_bg = 2130837512;
        public static final int box_search_input = 2130837513;
        public static final int box_search_input_focus = 2130837514;
        public static final int box_search_input_warning = 2130837515;
        public static final int btn_check = 2130837516;
        public static final int btn_check_off = 2130837517;
        public static final int btn_check_off_pressed = 2130837518;
        public static final int btn_check_off_selected = 2130837519;
        public static final int btn_check_on = 2130837520;
        public static final int btn_check_on_pressed = 2130837521;
        public static final int btn_check_on_selected = 2130837522;
        public static final int btn_normal = 2130837523;
        public static final int busline_detail_title_bg = 2130837524;
        public static final int button = 2130837525;
        public static final int button_cleartext = 2130837526;
        public static final int button_cleartext_unable = 2130837527;
        public static final int button_radio = 2130837528;
        public static final int change_city_bt = 2130837529;
        public static final int circle = 2130837530;
        public static final int cleartext_btn = 2130837531;
        public static final int divider = 2130837532;
        public static final int donate = 2130837533;
        public static final int edit = 2130837534;
        public static final int edit_over = 2130837535;
        public static final int expander_group = 2130837536;
        public static final int grid_about = 2130837537;
        public static final int grid_city_setting = 2130837538;
        public static final int grid_feedback = 2130837539;
        public static final int gridview_item_selected = 2130837540;
        public static final int grou_item_selecter = 2130837541;
        public static final int ic_menu_feedback = 2130837542;
        public static final int ic_tab_busline = 2130837543;
        public static final int ic_tab_setting = 2130837544;
        public static final int ic_tab_stop = 2130837545;
        public static final int ic_tab_stop_stop = 2130837546;
        public static final int icon = 2130837547;
        public static final int icon_warning = 2130837548;
        public static final int list_selecter = 2130837549;
        public static final int list_selecter_bg = 2130837550;
        public static final int ltgray = 2130837601;
        public static final int maps = 2130837551;
        public static final int minitab = 2130837552;
        public static final int narrow = 2130837553;
        public static final int narrow_select = 2130837554;
        public static final int offline_download = 2130837555;
        public static final int poi_mark = 2130837556;
        public static final int progress_bg = 2130837557;
        public static final int roundrect_bg = 2130837558;
        public static final int roundrect_btn = 2130837559;
        public static final int roundrect_press_bg = 2130837560;
        public static final int search = 2130837561;
        public static final int search_btn = 2130837562;
        public static final int search_down = 2130837563;
        public static final int search_icon = 2130837564;
        public static final int station = 2130837565;
        public static final int station_icon_red = 2130837566;
        public static final int station_search_bg = 2130837567;
        public static final int station_switch = 2130837568;
        public static final int tab_busline_normal = 2130837569;
        public static final int tab_setting_normal = 2130837570;
        public static final int tab_stop_normal = 2130837571;
        public static final int tab_stop_stop_normal = 2130837572;
        public static final int tab_text_selector = 2130837573;
        public static final int title_bar_gradien = 2130837574;
        public static final int topbar_bg = 2130837575;
        public static final int umeng_analyse_blank_selector = 2130837576;
        public static final int umeng_analyse_bottom_banner = 2130837577;
        public static final int umeng_analyse_dev_bubble = 2130837578;
        public static final int umeng_analyse_feedback_bar_bg = 2130837579;
        public static final int umeng_analyse_feedback_list_item = 2130837580;
        public static final int umeng_analyse_feedback_list_item_pressed = 2130837581;
        public static final int umeng_analyse_feedback_list_item_selector = 2130837582;
        public static final int umeng_analyse_gradient_green = 2130837583;
        public static final int umeng_analyse_gradient_orange = 2130837584;
        public static final int umeng_analyse_gray_frame = 2130837585;
        public static final int umeng_analyse_point_new = 2130837586;
        public static final int umeng_analyse_point_normal = 2130837587;
        public static final int umeng_analyse_see_list_normal = 2130837588;
        public static final int umeng_analyse_see_list_pressed = 2130837589;
        public static final int umeng_analyse_see_list_selector = 2130837590;
        public static final int umeng_analyse_submit_selector = 2130837591;
        public static final int umeng_analyse_top_banner = 2130837592;
        public static final int umeng_analyse_user_bubble = 2130837593;
        public static final int umeng_analyse_write_feedback_normal = 2130837594;
        public static final int umeng_analyse_write_feedback_pressed = 2130837595;
        public static final int umeng_analyse_write_feedback_selector = 2130837596;
        public static final int view_map_button = 2130837597;
        public static final int white = 2130837599;
    }


    public static final class id
    {
        public static final int ScrollView = 2131165327;
        public static final int adView = 2131165280;
        public static final int addButton = 2131165186;
        public static final int app = 2131165320;
        public static final int appIcon = 2131165321;
        public static final int back = 2131165272;
        public static final int backBtn = 2131165216;
        public static final int backBtnContainer = 2131165215;
        public static final int between = 2131165234;
        public static final int bottom_states_bt = 2131165187;
        public static final int busIcon = 2131165206;
        public static final int busStationListView = 2131165218;
        public static final int busline = 2131165190;
        public static final int buslineDescriptionTextView = 2131165214;
        public static final int buslineDescriptionTipTextView = 2131165260;
        public static final int buslineMainContainer = 2131165222;
        public static final int buslineMoreInfo = 2131165217;
        public static final int buslineNameTextView = 2131165213;
        public static final int buslineSearchMainView = 2131165223;
        public static final int changeCityBt = 2131165236;
        public static final int changeCityButton = 2131165235;
        public static final int childBusLineId = 2131165219;
        public static final int childBusLineInfo = 2131165208;
        public static final int childBusLineName = 2131165207;
        public static final int cityExpandListView = 2131165243;
        public static final int cityListView = 2131165240;
        public static final int citySelectLayout = 2131165244;
        public static final int clearStation = 2131165195;
        public static final int data_download_button = 2131165270;
        public static final int data_download_layout = 2131165268;
        public static final int demoTextView = 2131165184;
        public static final int description = 2131165325;
        public static final int detail_viewmap_button = 2131165255;
        public static final int detail_viewmap_textview = 2131165256;
        public static final int downloadCityExpandListView = 2131165267;
        public static final int downloadCityItemName = 2131165269;
        public static final int downloadCityListLayout = 2131165265;
        public static final int downloadSelectLayout = 2131165266;
        public static final int feedback_age_spinner = 2131165333;
        public static final int feedback_content = 2131165332;
        public static final int feedback_gender_spinner = 2131165334;
        public static final int feedback_submit = 2131165335;
        public static final int feedback_title = 2131165331;
        public static final int feedback_umeng_title = 2131165330;
        public static final int first = 2131165284;
        public static final int fromClearStation = 2131165230;
        public static final int fromSelectArea = 2131165232;
        public static final int fromStationInput = 2131165229;
        public static final int fromStationInputWarning = 2131165231;
        public static final int fromStationSearchLayout = 2131165224;
        public static final int gridImageItem = 2131165250;
        public static final int gridTextItem = 2131165251;
        public static final int gridViewItem = 2131165252;
        public static final int groupCount = 2131165211;
        public static final int groupItem = 2131165209;
        public static final int groupName = 2131165210;
        public static final int help_contents = 2131165275;
        public static final int hotCityItemName = 2131165262;
        public static final int hotCityListLayout = 2131165246;
        public static final int hotCitySelectButton = 2131165245;
        public static final int info = 2131165274;
        public static final int locationFrm = 2131165205;
        public static final int locationText = 2131165212;
        public static final int main_activity_tab_image = 2131165277;
        public static final int main_activity_tab_text = 2131165278;
        public static final int map_ads_layout = 2131165263;
        public static final int map_backBtn = 2131165279;
        public static final int mapview = 2131165259;
        public static final int navigation_bar = 2131165185;
        public static final int notification = 2131165323;
        public static final int offline_query = 2131165264;
        public static final int offline_station_query = 2131165281;
        public static final int offline_station_station_query = 2131165282;
        public static final int pageNav = 2131165273;
        public static final int progressImageView = 2131165202;
        public static final int progressTextView = 2131165203;
        public static final int progress_bar = 2131165326;
        public static final int progress_text = 2131165322;
        public static final int provinceCityChangeLayout = 2131165242;
        public static final int provinceCityListLayout = 2131165237;
        public static final int provinceCityTitleTextView = 2131165241;
        public static final int provinceSelectButton = 2131165239;
        public static final int provinceSelectLayout = 2131165238;
        public static final int rootId = 2131165328;
        public static final int search_station_succeeded = 2131165204;
        public static final int second = 2131165285;
        public static final int selectCityCode = 2131165247;
        public static final int selectCityName = 2131165248;
        public static final int setting = 2131165188;
        public static final int setting_gride = 2131165249;
        public static final int sst_viewmap_button = 2131165257;
        public static final int sst_viewmap_textview = 2131165258;
        public static final int stationInput = 2131165194;
        public static final int stationInputWarning = 2131165196;
        public static final int stationItemCount = 2131165221;
        public static final int stationItemName = 2131165220;
        public static final int stationListView = 2131165201;
        public static final int stationMainContainer = 2131165200;
        public static final int stationSearchBtn = 2131165197;
        public static final int stationSearchBtnLayout = 2131165199;
        public static final int stationSearchLayout = 2131165193;
        public static final int stationSearchMainView = 2131165192;
        public static final int stationStaionSearchBtn = 2131165198;
        public static final int stop = 2131165189;
        public static final int stop_stop = 2131165191;
        public static final int tabhost = 2131165283;
        public static final int tabsLayout = 2131165276;
        public static final int titlBar = 2131165271;
        public static final int title = 2131165324;
        public static final int toClearStation = 2131165227;
        public static final int toSelectArea = 2131165233;
        public static final int toStationInput = 2131165226;
        public static final int toStationInputWarning = 2131165228;
        public static final int toStationSearchLayout = 2131165225;
        public static final int umengBannerTop = 2131165329;
        public static final int umeng_analyse_app = 2131165286;
        public static final int umeng_analyse_appIcon = 2131165287;
        public static final int umeng_analyse_atomLinearLayout = 2131165293;
        public static final int umeng_analyse_atom_left_margin = 2131165294;
        public static final int umeng_analyse_atom_right_margin = 2131165298;
        public static final int umeng_analyse_atomtxt = 2131165296;
        public static final int umeng_analyse_bottom_sub = 2131165300;
        public static final int umeng_analyse_btnSendFb = 2131165302;
        public static final int umeng_analyse_bubble = 2131165295;
        public static final int umeng_analyse_description = 2131165291;
        public static final int umeng_analyse_dev_reply = 2131165307;
        public static final int umeng_analyse_editTxtFb = 2131165301;
        public static final int umeng_analyse_exitBtn = 2131165311;
        public static final int umeng_analyse_feedback_age_spinner = 2131165317;
        public static final int umeng_analyse_feedback_content = 2131165316;
        public static final int umeng_analyse_feedback_conversation_title = 2131165299;
        public static final int umeng_analyse_feedback_gender_spinner = 2131165318;
        public static final int umeng_analyse_feedback_see_list_btn = 2131165315;
        public static final int umeng_analyse_feedback_submit = 2131165319;
        public static final int umeng_analyse_feedback_umeng_title = 2131165314;
        public static final int umeng_analyse_feedbackpreview = 2131165306;
        public static final int umeng_analyse_imgBtn_submitFb = 2131165304;
        public static final int umeng_analyse_new_dev_reply_box = 2131165310;
        public static final int umeng_analyse_new_reply_alert_title = 2131165309;
        public static final int umeng_analyse_new_reply_notifier = 2131165305;
        public static final int umeng_analyse_notification = 2131165289;
        public static final int umeng_analyse_progress_bar = 2131165292;
        public static final int umeng_analyse_progress_text = 2131165288;
        public static final int umeng_analyse_rootId = 2131165313;
        public static final int umeng_analyse_see_detail_btn = 2131165312;
        public static final int umeng_analyse_stateOrTime = 2131165297;
        public static final int umeng_analyse_state_or_date = 2131165308;
        public static final int umeng_analyse_title = 2131165290;
        public static final int umeng_analyse_um_feedbacklist_title = 2131165303;
        public static final int viewmap_button = 2131165253;
        public static final int viewmap_header = 2131165261;
        public static final int viewmap_textview = 2131165254;
    }


    public static final class string
    {
        public static final int UMAppUpdate = 2131230809;
        public static final int UMBreak_Network = 2131230804;
        public static final int UMContentTooLong = 2131230782;
        public static final int UMDeleteFeedback = 2131230798;
        public static final int UMDeleteMsg = 2131230800;
        public static final int UMDeleteThread = 2131230796;
        public static final int UMDialog_InstallAPK = 2131230813;
        public static final int UMEmptyFbNotAllowed = 2131230781;
        public static final int UMFbList_ListItem_State_Fail = 2131230785;
        public static final int UMFbList_ListItem_State_ReSend = 2131230783;
        public static final int UMFbList_ListItem_State_Sending = 2131230784;
        public static final int UMFb_Atom_State_Resend = 2131230787;
        public static final int UMFb_Atom_State_Sending = 2131230786;
        public static final int UMFeedbackContent = 2131230792;
        public static final int UMFeedbackConversationTitle = 2131230790;
        public static final int UMFeedbackListTitle = 2131230789;
        public static final int UMFeedbackSummit = 2131230793;
        public static final int UMFeedbackTitle = 2131230791;
        public static final int UMFeedbackUmengTitle = 2131230788;
        public static final int UMGprsCondition = 2131230807;
        public static final int UMNewReplyAlertTitle = 2131230795;
        public static final int UMNewReplyFlick = 2131230801;
        public static final int UMNewReplyHint = 2131230803;
        public static final int UMNewReplyTitle = 2131230802;
        public static final int UMNewVersion = 2131230806;
        public static final int UMNotNow = 2131230811;
        public static final int UMResendFeedback = 2131230799;
        public static final int UMToast_IsUpdating = 2131230812;
        public static final int UMUpdateNow = 2131230808;
        public static final int UMUpdateTitle = 2131230805;
        public static final int UMUpdatingNow = 2131230810;
        public static final int UMViewFeedback = 2131230797;
        public static final int UMViewThread = 2131230794;
        public static final int all_city_select = 2131230760;
        public static final int app_name = 2131230721;
        public static final int back = 2131230732;
        public static final int bus_stop = 2131230722;
        public static final int busline = 2131230724;
        public static final int busline_input_hint = 2131230735;
        public static final int busline_not_found = 2131230769;
        public static final int button_back = 2131230748;
        public static final int button_cancel = 2131230751;
        public static final int button_open_browser = 2131230749;
        public static final int change_city = 2131230773;
        public static final int change_city_succed = 2131230742;
        public static final int demo = 2131230774;
        public static final int donate = 2131230745;
        public static final int download_data = 2131230771;
        public static final int download_tip = 2131230775;
        public static final int exception = 2131230765;
        public static final int feedback = 2131230744;
        public static final int feedback_fail = 2131230762;
        public static final int feedback_succed = 2131230761;
        public static final int from_station_input_hint = 2131230736;
        public static final int hello = 2131230720;
        public static final int hot_city = 2131230757;
        public static final int hot_city_select = 2131230759;
        public static final int locationing = 2131230731;
        public static final int map = 2131230746;
        public static final int menu_about = 2131230743;
        public static final int menu_change_city = 2131230740;
        public static final int menu_download = 2131230741;
        public static final int menu_help = 2131230747;
        public static final int more = 2131230727;
        public static final int msg_about = 2131230755;
        public static final int network_disable = 2131230764;
        public static final int network_exception = 2131230766;
        public static final int not_network = 2131230763;
        public static final int offline_data_cancel = 2131230780;
        public static final int offline_data_download = 2131230779;
        public static final int offline_data_not_found = 2131230778;
        public static final int offline_download = 2131230777;
        public static final int offline_query = 2131230776;
        public static final int province_select = 2131230758;
        public static final int query_busline = 2131230733;
        public static final int query_stop_stop = 2131230734;
        public static final int quit = 2131230750;
        public static final int quit_check = 2131230753;
        public static final int quit_check_msg = 2131230754;
        public static final int search = 2131230728;
        public static final int searching_station = 2131230730;
        public static final int select_end_station = 2131230739;
        public static final int select_start_station = 2131230738;
        public static final int server_exception = 2131230767;
        public static final int setting = 2131230726;
        public static final int site_url = 2131230756;
        public static final int station_input_hint = 2131230729;
        public static final int station_not_found = 2131230768;
        public static final int stop = 2131230723;
        public static final int stop_stop = 2131230725;
        public static final int title_about = 2131230752;
        public static final int to_station_input_hint = 2131230737;
        public static final int view_map = 2131230770;
        public static final int view_map_tip = 2131230772;
    }


    public static final class style
    {
        public static final int Button = 2131296262;
        public static final int Title = 2131296264;
        public static final int TitleBar = 2131296261;
        public static final int TitleButton = 2131296263;
        public static final int child_list_item_info = 2131296259;
        public static final int child_list_item_name = 2131296258;
        public static final int group_item_name = 2131296260;
        public static final int navigation_center_title = 2131296256;
        public static final int tab_text = 2131296257;
    }


    public static final class dimen
    {
        public static final int list_item_height = 2131099649;
        public static final int tab_height = 2131099648;
        public static final int text_size_big = 2131099650;
        public static final int text_size_normal = 2131099651;
        public static final int text_size_small = 2131099652;
    }


    public static final class color
    {
        public static final int background = 2131034123;
        public static final int background_list = 2131034130;
        public static final int black = 2131034112;
        public static final int color_text_black = 2131034132;
        public static final int color_text_white = 2131034129;
        public static final int edit_text_highlight = 2131034128;
        public static final int light_black = 2131034127;
        public static final int list_cached_color_hint = 2131034131;
        public static final int none = 2131034120;
        public static final int normal_text = 2131034118;
        public static final int orange = 2131034122;
        public static final int red = 2131034124;
        public static final int row_line = 2131034115;
        public static final int row_name = 2131034126;
        public static final int row_selected_bg = 2131034116;
        public static final int row_unselected_bg = 2131034117;
        public static final int task_completed = 2131034113;
        public static final int task_edit_text = 2131034121;
        public static final int task_row_selected = 2131034114;
        public static final int white = 2131034119;
        public static final int yellow = 2131034125;
    }


    public static final class anim
    {
        public static final int linear_interpolator = 2130968576;
        public static final int rotate = 2130968577;
    }


    public static final class array
    {
        public static final int UMageList = 2131361792;
        public static final int UMgenderList = 2131361793;
    }


    public static final class layout
    {
        public static final int busline_detail = 2130903040;
        public static final int busline_group_item = 2130903041;
        public static final int busline_search = 2130903042;
        public static final int busline_search_header = 2130903043;
        public static final int busline_station_item = 2130903044;
        public static final int busline_station_map_item = 2130903045;
        public static final int busline_station_station_item = 2130903046;
        public static final int busline_station_view_map = 2130903047;
        public static final int child_list_item = 2130903048;
        public static final int city_bus = 2130903049;
        public static final int city_list_item = 2130903050;
        public static final int download = 2130903051;
        public static final int download_list_item = 2130903052;
        public static final int grid_item = 2130903053;
        public static final int help = 2130903054;
        public static final int hot_city_list_item = 2130903055;
        public static final int main = 2130903056;
        public static final int main_activity_tab = 2130903057;
        public static final int map_activity = 2130903058;
        public static final int progress_dialog = 2130903059;
        public static final int select_city = 2130903060;
        public static final int setting_activity = 2130903061;
        public static final int station_group_item = 2130903062;
        public static final int station_search = 2130903063;
        public static final int station_search_header = 2130903064;
        public static final int station_station_search = 2130903065;
        public static final int station_station_search_header = 2130903066;
        public static final int tab_activity = 2130903067;
        public static final int umeng_analyse_download_notification = 2130903068;
        public static final int umeng_analyse_feedback_atom = 2130903069;
        public static final int umeng_analyse_feedback_conversation = 2130903070;
        public static final int umeng_analyse_feedback_conversation_item = 2130903071;
        public static final int umeng_analyse_feedback_conversations = 2130903072;
        public static final int umeng_analyse_feedback_conversations_item = 2130903073;
        public static final int umeng_analyse_feedback_list_item = 2130903074;
        public static final int umeng_analyse_new_reply_alert_dialog = 2130903075;
        public static final int umeng_analyse_send_feedback = 2130903076;
        public static final int umeng_download_notification = 2130903077;
        public static final int umeng_feedback = 2130903078;
    }
}
