/*
 * Holds a fixed table of named int ids, one public static final field per name, with no methods or
 * instance state. Callers only read the fields. Most fields are compile-time constants. Nineteen
 * blank finals get their numbers in the static initializer when the class is first initialized.
 * Read in declaration order, the values rise by exactly one per field from ALT to
 * zxing_viewfinder_view. The names are ordered by character code, so capitals come before the
 * underscore, and the underscore comes before lowercase letters.
 */
package com.lanvifen.wisdom.teacher;

/**
 * The class is final and has only a private constructor, so it is purely a holder for static ids.
 * Reading one of the literal-valued fields does not make the JVM initialize this class. Reading
 * one of the blank finals does, and the static block then runs before the value is returned.
 */
public final class ViewIds {
  /**
   * This is the lowest value in the table. Every later field equals this number plus its
   * zero-based position in declaration order. For example, btn_add is the 51st field, so its value
   * is 2131296256 + 50 = 2131296306, which matches what the static block assigns.
   */
  public static final int ALT = 2131296256;

  /**
   * Capitalised names such as this one come before action0 because fields are ordered by character
   * code, and uppercase letters have lower codes than lowercase ones. The numbering follows the
   * same order, so action0, the eleventh field, is 2131296256 + 10 = 2131296266.
   */
  public static final int BaseQuickAdapter_databinding_support = 2131296257;

  public static final int BaseQuickAdapter_dragging_support = 2131296258;

  /**
   * Fields with a literal initializer like this are compile-time constants. Classes that use them
   * copy the number in when they are compiled, so a change made here only reaches those callers
   * once they are rebuilt. These fields can also be used as switch case labels.
   */
  public static final int BaseQuickAdapter_swiping_support = 2131296259;

  public static final int BaseQuickAdapter_viewholder_support = 2131296260;

  public static final int CTRL = 2131296261;

  public static final int FUNCTION = 2131296262;

  public static final int META = 2131296263;

  public static final int SHIFT = 2131296264;

  public static final int SYM = 2131296265;

  public static final int action0 = 2131296266;

  public static final int action_bar = 2131296267;

  public static final int action_bar_activity_content = 2131296268;

  public static final int action_bar_container = 2131296269;

  public static final int action_bar_root = 2131296270;

  public static final int action_bar_spinner = 2131296271;

  public static final int action_bar_subtitle = 2131296272;

  public static final int action_bar_title = 2131296273;

  public static final int action_container = 2131296274;

  public static final int action_context_bar = 2131296275;

  public static final int action_divider = 2131296276;

  public static final int action_image = 2131296277;

  public static final int action_menu_divider = 2131296278;

  public static final int action_menu_presenter = 2131296279;

  public static final int action_mode_bar = 2131296280;

  public static final int action_mode_bar_stub = 2131296281;

  public static final int action_mode_close_button = 2131296282;

  public static final int action_text = 2131296283;

  public static final int actions = 2131296284;

  public static final int activityRoot = 2131296285;

  public static final int activity_chooser_view_content = 2131296286;

  public static final int add = 2131296287;

  public static final int again_loading_ll = 2131296288;

  public static final int again_loading_tv = 2131296289;

  public static final int again_loading_view = 2131296290;

  public static final int alertTitle = 2131296291;

  public static final int all = 2131296292;

  public static final int always = 2131296293;

  public static final int app_bar_layout = 2131296294;

  public static final int assigneeListView = 2131296295;

  public static final int assigneeView = 2131296296;

  public static final int async = 2131296297;

  public static final int auto = 2131296298;

  public static final int barrier = 2131296299;

  public static final int beginning = 2131296300;

  public static final int bg_view = 2131296301;

  public static final int blocking = 2131296302;

  public static final int bottom = 2131296303;

  public static final int bottomView = 2131296304;

  public static final int bottom_to_top = 2131296305;

  /**
   * This is a blank final: it is declared without a value and gets 2131296306 in the static block,
   * which keeps the run from bottom_to_top (2131296305) to btn_agree (2131296307) unbroken.
   * Because it is not a compile-time constant, it cannot be a case label in a switch. Each read
   * goes through the field at run time instead of being copied into the reading class.
   */
  public static final int btn_add;

  public static final int btn_agree = 2131296307;

  /**
   * This field is also blank. The static block sets it to 2131296308, the single value between
   * btn_agree and btn_cancel, and the same switch-label limit applies.
   */
  public static final int btn_award;

  public static final int btn_cancel = 2131296309;

  public static final int btn_cancel_update = 2131296310;

  /**
   * This blank final gets 2131296311 in the static block. Java requires every blank static final
   * to be definitely assigned exactly once in a static initializer. Removing its assignment, or
   * assigning it a second time, stops the class from compiling.
   */
  public static final int btn_clear;

  public static final int btn_close = 2131296312;

  public static final int btn_confirm = 2131296313;

  public static final int btn_connect = 2131296314;

  public static final int btn_delete_history = 2131296315;

  public static final int btn_disagree = 2131296316;

  public static final int btn_download = 2131296317;

  public static final int btn_left = 2131296318;

  public static final int btn_ok = 2131296319;

  /**
   * The static block gives this field 2131296320, between btn_ok (2131296319) and btn_right
   * (2131296321).
   */
  public static final int btn_responder;

  public static final int btn_right = 2131296321;

  /**
   * This field and the next two blank fields receive 2131296322, 2131296323 and 2131296324, the
   * three values between btn_right and btn_status_hint. Inserting a name anywhere in this stretch
   * while keeping the one-step run would mean shifting both the literal values and the
   * static-block assignments that follow.
   */
  public static final int btn_rv;

  public static final int btn_select;

  public static final int btn_start;

  public static final int btn_status_hint = 2131296325;

  /**
   * btn_stop and the next field, btn_sub, take 2131296326 and 2131296327 from the static block.
   * Those are the two values between btn_status_hint (2131296325) and buttonPanel (2131296328).
   */
  public static final int btn_stop;

  public static final int btn_sub;

  public static final int buttonPanel = 2131296328;

  public static final int cancelButton = 2131296329;

  public static final int cancel_action = 2131296330;

  public static final int captchaImage = 2131296331;

  public static final int captchaText = 2131296332;

  public static final int captchaView = 2131296333;

  public static final int capturedImage = 2131296334;

  public static final int cb_agree = 2131296335;

  public static final int cb_control = 2131296336;

  public static final int cb_play = 2131296337;

  public static final int cb_psw = 2131296338;

  public static final int center = 2131296339;

  public static final int centerCrop = 2131296340;

  public static final int centerInside = 2131296341;

  public static final int center_horizontal = 2131296342;

  public static final int center_layout = 2131296343;

  public static final int center_vertical = 2131296344;

  public static final int chains = 2131296345;

  public static final int checkbox = 2131296346;

  public static final int checkedImage = 2131296347;

  public static final int chronometer = 2131296348;

  public static final int circle_progress = 2131296349;

  public static final int clip_horizontal = 2131296350;

  public static final int clip_vertical = 2131296351;

  public static final int closeTrigger = 2131296352;

  public static final int collapseActionView = 2131296353;

  public static final int common_wv = 2131296354;

  public static final int connect_animator = 2131296355;

  public static final int container = 2131296356;

  public static final int content = 2131296357;

  public static final int contentPanel = 2131296358;

  public static final int coordinator = 2131296359;

  public static final int custom = 2131296360;

  public static final int customPanel = 2131296361;

  public static final int custom_video_view = 2131296362;

  public static final int decor_content_parent = 2131296363;

  public static final int decorated_barcode_view = 2131296364;

  public static final int default_activity_button = 2131296365;

  public static final int desText = 2131296366;

  public static final int design_bottom_sheet = 2131296367;

  public static final int design_menu_item_action_area = 2131296368;

  public static final int design_menu_item_action_area_stub = 2131296369;

  public static final int design_menu_item_text = 2131296370;

  public static final int design_navigation_view = 2131296371;

  public static final int dimensions = 2131296372;

  public static final int direct = 2131296373;

  public static final int disableHome = 2131296374;

  public static final int divider_clear = 2131296375;

  public static final int divider_offline_clear = 2131296376;

  public static final int divider_policy = 2131296377;

  public static final int divider_top = 2131296378;

  public static final int divider_topbar = 2131296379;

  public static final int divider_update = 2131296380;

  public static final int divider_view = 2131296381;

  public static final int drawer_layout = 2131296382;

  public static final int edit_parent = 2131296383;

  public static final int edit_query = 2131296384;

  public static final int end = 2131296385;

  public static final int end_padder = 2131296386;

  public static final int enterAlways = 2131296387;

  public static final int enterAlwaysCollapsed = 2131296388;

  public static final int errorMsg = 2131296389;

  public static final int error_view_refresh_btn = 2131296390;

  public static final int et_account = 2131296391;

  public static final int et_ip = 2131296392;

  public static final int et_psw = 2131296393;

  public static final int et_search = 2131296394;

  public static final int exitUntilCollapsed = 2131296395;

  public static final int expand_activities_button = 2131296396;

  public static final int expanded_menu = 2131296397;

  public static final int fabButton = 2131296398;

  public static final int fill = 2131296399;

  public static final int fill_horizontal = 2131296400;

  public static final int fill_vertical = 2131296401;

  public static final int filled = 2131296402;

  public static final int finishButton = 2131296403;

  public static final int fitBottomStart = 2131296404;

  public static final int fitCenter = 2131296405;

  public static final int fitEnd = 2131296406;

  public static final int fitStart = 2131296407;

  public static final int fitXY = 2131296408;

  public static final int fixed = 2131296409;

  public static final int fl_award = 2131296410;

  public static final int fl_container_content = 2131296411;

  public static final int fl_container_exer = 2131296412;

  public static final int fl_feedback = 2131296413;

  public static final int fl_lose = 2131296414;

  public static final int fl_main_container = 2131296415;

  public static final int fl_no_body = 2131296416;

  public static final int fl_root = 2131296417;

  public static final int fl_rotate = 2131296418;

  public static final int fl_service = 2131296419;

  public static final int fl_tab = 2131296420;

  public static final int fl_topbar = 2131296421;

  public static final int fl_volume = 2131296422;

  public static final int fl_web = 2131296423;

  public static final int focusCrop = 2131296424;

  public static final int forever = 2131296425;

  public static final int fr_feedback = 2131296426;

  public static final int ghost_view = 2131296427;

  public static final int gone = 2131296428;

  public static final int group_divider = 2131296429;

  public static final int groups = 2131296430;

  public static final int guideline = 2131296431;

  public static final int guideline2 = 2131296432;

  public static final int guidelinePercent = 2131296433;

  public static final int hierarchy = 2131296434;

  public static final int home = 2131296435;

  public static final int homeAsUp = 2131296436;

  public static final int hybird_container = 2131296437;

  public static final int icon = 2131296438;

  public static final int iconImage = 2131296439;

  public static final int icon_group = 2131296440;

  public static final int id_loadingmsg = 2131296441;

  public static final int id_tv_loadingmsg = 2131296442;

  public static final int ifRoom = 2131296443;

  public static final int ijk_video_view = 2131296444;

  public static final int image = 2131296445;

  public static final int image1 = 2131296446;

  /**
   * Names are compared character by character, so image10 and image11 come before image2. Their
   * values, 2131296447 and 2131296448, are therefore lower than image2's 2131296449 and do not
   * follow the numeric suffix.
   */
  public static final int image10 = 2131296447;

  public static final int image11 = 2131296448;

  public static final int image2 = 2131296449;

  public static final int image3 = 2131296450;

  public static final int image4 = 2131296451;

  public static final int image5 = 2131296452;

  public static final int image6 = 2131296453;

  public static final int image7 = 2131296454;

  public static final int image8 = 2131296455;

  public static final int image9 = 2131296456;

  /**
   * imageView comes before image_bg for the same reason as iconImage: uppercase V sorts ahead of
   * the underscore, giving 2131296457 against 2131296458.
   */
  public static final int imageView = 2131296457;

  public static final int image_bg = 2131296458;

  public static final int image_pager = 2131296459;

  public static final int image_play = 2131296460;

  public static final int image_status = 2131296461;

  public static final int include_bean = 2131296462;

  public static final int include_flowers = 2131296463;

  public static final int include_loading = 2131296464;

  public static final int include_search_school = 2131296465;

  public static final int indicator_container = 2131296466;

  public static final int info = 2131296467;

  public static final int invisible = 2131296468;

  public static final int isexpand = 2131296469;

  public static final int italic = 2131296470;

  public static final int item1 = 2131296471;

  public static final int item2 = 2131296472;

  public static final int item3 = 2131296473;

  public static final int item4 = 2131296474;

  public static final int item5 = 2131296475;

  public static final int item6 = 2131296476;

  public static final int item7 = 2131296477;

  public static final int item8 = 2131296478;

  public static final int item_root = 2131296479;

  public static final int item_touch_helper_previous_elevation = 2131296480;

  public static final int iv_award = 2131296481;

  public static final int iv_back = 2131296482;

  /**
   * This blank final gets 2131296483 in the static block, between iv_back (2131296482) and
   * iv_connect_loading (2131296484).
   */
  public static final int iv_close;

  public static final int iv_connect_loading = 2131296484;

  public static final int iv_course_des = 2131296485;

  public static final int iv_course_logo = 2131296486;

  public static final int iv_default = 2131296487;

  public static final int iv_del_account = 2131296488;

  public static final int iv_del_psw = 2131296489;

  public static final int iv_delete = 2131296490;

  public static final int iv_divider = 2131296491;

  public static final int iv_flag = 2131296492;

  public static final int iv_flags = 2131296493;

  public static final int iv_guide = 2131296494;

  public static final int iv_head = 2131296495;

  public static final int iv_icon = 2131296496;

  public static final int iv_indicator = 2131296497;

  public static final int iv_loading = 2131296498;

  public static final int iv_lock = 2131296499;

  public static final int iv_menu = 2131296500;

  public static final int iv_num = 2131296501;

  public static final int iv_play = 2131296502;

  public static final int iv_play_center = 2131296503;

  public static final int iv_ppt_screen = 2131296504;

  public static final int iv_push = 2131296505;

  public static final int iv_query = 2131296506;

  public static final int iv_rating = 2131296507;

  public static final int iv_reload = 2131296508;

  public static final int iv_rotate = 2131296509;

  public static final int iv_screen = 2131296510;

  public static final int iv_select = 2131296511;

  public static final int iv_shade = 2131296512;

  public static final int iv_shadow = 2131296513;

  public static final int iv_state = 2131296514;

  public static final int iv_stu_menu = 2131296515;

  public static final int iv_succ_hint = 2131296516;

  public static final int iv_tab = 2131296517;

  public static final int iv_thumb = 2131296518;

  public static final int iv_title = 2131296519;

  public static final int iv_tools = 2131296520;

  public static final int iv_update = 2131296521;

  public static final int iv_user_close = 2131296522;

  public static final int iv_volume = 2131296523;

  public static final int labeled = 2131296524;

  public static final int largeLabel = 2131296525;

  public static final int layout_bottom = 2131296526;

  public static final int layout_play = 2131296527;

  public static final int layout_root = 2131296528;

  public static final int layout_topbar = 2131296529;

  public static final int left = 2131296530;

  public static final int leftImage = 2131296531;

  public static final int leftLayout = 2131296532;

  public static final int left_to_right = 2131296533;

  public static final int line1 = 2131296534;

  public static final int line3 = 2131296535;

  public static final int listMode = 2131296536;

  public static final int listView = 2131296537;

  public static final int list_item = 2131296538;

  public static final int ll_btn = 2131296539;

  /**
   * This field is blank, and the static block supplies 2131296540, between ll_btn and
   * ll_clear_cache. If another class reads it before this class has been initialized, that read
   * triggers the initialization.
   */
  public static final int ll_clear;

  public static final int ll_clear_cache = 2131296541;

  public static final int ll_clear_offline_cache = 2131296542;

  public static final int ll_conn = 2131296543;

  public static final int ll_controller = 2131296544;

  public static final int ll_default = 2131296545;

  public static final int ll_downing_show = 2131296546;

  public static final int ll_error = 2131296547;

  public static final int ll_failure = 2131296548;

  public static final int ll_flags = 2131296549;

  public static final int ll_float = 2131296550;

  public static final int ll_name = 2131296551;

  public static final int ll_online = 2131296552;

  public static final int ll_ppt_box = 2131296553;

  public static final int ll_privacy_policy = 2131296554;

  public static final int ll_progress = 2131296555;

  public static final int ll_reload = 2131296556;

  public static final int ll_retry = 2131296557;

  public static final int ll_search_hint = 2131296558;

  public static final int ll_title = 2131296559;

  public static final int ll_tv_num = 2131296560;

  public static final int ll_update = 2131296561;

  public static final int ll_volume = 2131296562;

  public static final int load_more_load_end_view = 2131296563;

  public static final int load_more_load_fail_view = 2131296564;

  public static final int load_more_loading_view = 2131296565;

  public static final int loadin_icon_iv = 2131296566;

  public static final int loading_iv = 2131296567;

  public static final int loading_progress = 2131296568;

  public static final int loading_text = 2131296569;

  public static final int loading_view = 2131296570;

  public static final int loadingmsg_tv = 2131296571;

  public static final int lottie_layer_name = 2131296572;

  public static final int magic_indicator = 2131296573;

  public static final int masked = 2131296574;

  public static final int media_actions = 2131296575;

  public static final int message = 2131296576;

  public static final int middle = 2131296577;

  public static final int middleText = 2131296578;

  public static final int mini = 2131296579;

  public static final int mode_exactly = 2131296580;

  public static final int mode_match_edge = 2131296581;

  public static final int mode_wrap_content = 2131296582;

  public static final int mtrl_child_content_container = 2131296583;

  public static final int mtrl_internal_children_alpha_tag = 2131296584;

  public static final int multiply = 2131296585;

  public static final int name = 2131296586;

  public static final int nameText = 2131296587;

  public static final int navigation_header_container = 2131296588;

  public static final int never = 2131296589;

  public static final int none = 2131296590;

  public static final int normal = 2131296591;

  public static final int notification_background = 2131296592;

  public static final int notification_main_column = 2131296593;

  public static final int notification_main_column_container = 2131296594;

  public static final int okButton = 2131296595;

  public static final int outline = 2131296596;

  public static final int packed = 2131296597;

  public static final int parallax = 2131296598;

  public static final int parent = 2131296599;

  public static final int parentPanel = 2131296600;

  public static final int parent_matrix = 2131296601;

  public static final int passwordText = 2131296602;

  public static final int percent = 2131296603;

  public static final int pickerLayout = 2131296604;

  public static final int pin = 2131296605;

  public static final int pinImage = 2131296606;

  public static final int priorityPickView = 2131296607;

  public static final int priorityView = 2131296608;

  public static final int progressBar = 2131296609;

  public static final int progress_bar = 2131296610;

  public static final int progress_circular = 2131296611;

  public static final int progress_horizontal = 2131296612;

  public static final int progress_name = 2131296613;

  public static final int progress_wheel = 2131296614;

  public static final int pushContainer = 2131296615;

  public static final int quickSignIn = 2131296616;

  public static final int radio = 2131296617;

  public static final int radio_group_dots = 2131296618;

  public static final int radio_one = 2131296619;

  public static final int radio_three = 2131296620;

  public static final int radio_two = 2131296621;

  public static final int ratingBar = 2131296622;

  public static final int rating_bar = 2131296623;

  /**
   * recyclerView gets 2131296624 from the static block and sorts ahead of recycler_class because V
   * comes before the underscore. Its value differs from recycler_view (2131296627), so the two
   * fields are not interchangeable despite their similar names.
   */
  public static final int recyclerView;

  public static final int recycler_class = 2131296625;

  public static final int recycler_image = 2131296626;

  public static final int recycler_view = 2131296627;

  public static final int red_point = 2131296628;

  /**
   * responderView and resultLayout receive 2131296629 and 2131296631 in the static block. The
   * literal fields red_point, restart and reverse sit on either side of them.
   */
  public static final int responderView;

  public static final int restart = 2131296630;

  public static final int resultLayout;

  public static final int reverse = 2131296632;

  public static final int right = 2131296633;

  public static final int rightImage = 2131296634;

  public static final int right_icon = 2131296635;

  public static final int right_side = 2131296636;

  public static final int right_to_left = 2131296637;

  public static final int rl_audio = 2131296638;

  /**
   * rl_bottom_num and rl_number receive 2131296639 and 2131296642 at class initialization. They
   * are interleaved with rl_audio, rl_container, rl_header and rl_root, which are compile-time
   * constants.
   */
  public static final int rl_bottom_num;

  public static final int rl_container = 2131296640;

  public static final int rl_header = 2131296641;

  public static final int rl_number;

  public static final int rl_root = 2131296643;

  public static final int rl_search = 2131296644;

  public static final int root_view = 2131296645;

  public static final int rv = 2131296646;

  public static final int rv_city = 2131296647;

  public static final int rv_county = 2131296648;

  public static final int rv_course = 2131296649;

  public static final int rv_course_off = 2131296650;

  public static final int rv_exer = 2131296651;

  public static final int rv_info = 2131296652;

  public static final int rv_province = 2131296653;

  public static final int rv_school = 2131296654;

  public static final int rv_stu = 2131296655;

  public static final int rv_unit = 2131296656;

  public static final int save_image_matrix = 2131296657;

  public static final int save_non_transition_alpha = 2131296658;

  public static final int save_scale_type = 2131296659;

  public static final int sb_time = 2131296660;

  public static final int sb_volume = 2131296661;

  public static final int screen = 2131296662;

  public static final int scroll = 2131296663;

  public static final int scrollIndicatorDown = 2131296664;

  public static final int scrollIndicatorUp = 2131296665;

  public static final int scrollView = 2131296666;

  public static final int scroll_view = 2131296667;

  public static final int scroll_view_root = 2131296668;

  public static final int scrollable = 2131296669;

  public static final int search_badge = 2131296670;

  public static final int search_bar = 2131296671;

  public static final int search_button = 2131296672;

  public static final int search_close_btn = 2131296673;

  public static final int search_edit_frame = 2131296674;

  public static final int search_go_btn = 2131296675;

  public static final int search_mag_icon = 2131296676;

  public static final int search_plate = 2131296677;

  public static final int search_src_text = 2131296678;

  public static final int search_voice_btn = 2131296679;

  public static final int seek_bar_progress = 2131296680;

  public static final int seek_bar_volume = 2131296681;

  /**
   * select_blur is assigned 2131296682 in the static block, between seek_bar_volume (2131296681)
   * and select_dialog_listview (2131296683).
   */
  public static final int select_blur;

  public static final int select_dialog_listview = 2131296683;

  public static final int selected = 2131296684;

  public static final int selecting_view = 2131296685;

  public static final int shortcut = 2131296686;

  public static final int showCustom = 2131296687;

  public static final int showHome = 2131296688;

  public static final int showTitle = 2131296689;

  public static final int show_dialog_banding_parent = 2131296690;

  public static final int simple_image = 2131296691;

  public static final int simple_title = 2131296692;

  public static final int size_large = 2131296693;

  public static final int size_small = 2131296694;

  public static final int smallLabel = 2131296695;

  public static final int snackbar_action = 2131296696;

  public static final int snackbar_text = 2131296697;

  public static final int snap = 2131296698;

  public static final int snapMargins = 2131296699;

  public static final int space = 2131296700;

  public static final int spacer = 2131296701;

  public static final int split_action_bar = 2131296702;

  public static final int spread = 2131296703;

  public static final int spread_inside = 2131296704;

  public static final int src_atop = 2131296705;

  public static final int src_in = 2131296706;

  public static final int src_over = 2131296707;

  public static final int standard = 2131296708;

  public static final int start = 2131296709;

  public static final int status_bar_latest_event_content = 2131296710;

  public static final int status_bar_view = 2131296711;

  public static final int stretch = 2131296712;

  public static final int strong = 2131296713;

  public static final int stub_no_net = 2131296714;

  public static final int submenuarrow = 2131296715;

  public static final int submit_area = 2131296716;

  public static final int swipe_layout = 2131296717;

  public static final int tabMode = 2131296718;

  public static final int tab_center = 2131296719;

  public static final int tab_dot = 2131296720;

  public static final int tab_iv_scan = 2131296721;

  public static final int tab_iv_setting = 2131296722;

  public static final int tab_offline = 2131296723;

  public static final int tab_online = 2131296724;

  public static final int table = 2131296725;

  public static final int tagCloudView = 2131296726;

  public static final int tag_transition_group = 2131296727;

  public static final int tag_unhandled_key_event_manager = 2131296728;

  public static final int tag_unhandled_key_listeners = 2131296729;

  public static final int text = 2131296730;

  public static final int text2 = 2131296731;

  public static final int textSpacerNoButtons = 2131296732;

  public static final int textSpacerNoTitle = 2131296733;

  public static final int textStart = 2131296734;

  public static final int text_input_password_toggle = 2131296735;

  public static final int textinput_counter = 2131296736;

  public static final int textinput_error = 2131296737;

  public static final int textinput_helper_text = 2131296738;

  public static final int time = 2131296739;

  public static final int title = 2131296740;

  public static final int titleDividerNoCustom = 2131296741;

  public static final int titleText = 2131296742;

  public static final int title_back = 2131296743;

  public static final int title_bar_shadow_view = 2131296744;

  public static final int title_bg = 2131296745;

  public static final int title_button = 2131296746;

  public static final int title_container = 2131296747;

  public static final int title_iv_center = 2131296748;

  public static final int title_iv_left = 2131296749;

  public static final int title_iv_rigth = 2131296750;

  public static final int title_template = 2131296751;

  public static final int title_text = 2131296752;

  public static final int title_tv_left = 2131296753;

  public static final int title_tv_rigth = 2131296754;

  public static final int title_tv_title = 2131296755;

  public static final int top = 2131296756;

  public static final int topPanel = 2131296757;

  public static final int topView = 2131296758;

  public static final int top_to_bottom = 2131296759;

  public static final int touch_outside = 2131296760;

  public static final int transition_current_scene = 2131296761;

  public static final int transition_layout_save = 2131296762;

  public static final int transition_position = 2131296763;

  public static final int transition_scene_layoutid_cache = 2131296764;

  public static final int transition_transform = 2131296765;

  public static final int tv_access = 2131296766;

  public static final int tv_address = 2131296767;

  public static final int tv_alarm = 2131296768;

  public static final int tv_alpha = 2131296769;

  public static final int tv_award = 2131296770;

  public static final int tv_back = 2131296771;

  public static final int tv_bean_hint = 2131296772;

  public static final int tv_bean_num = 2131296773;

  public static final int tv_book_info = 2131296774;

  public static final int tv_bottom = 2131296775;

  public static final int tv_cache = 2131296776;

  public static final int tv_cancel = 2131296777;

  public static final int tv_capture_end = 2131296778;

  public static final int tv_capture_start = 2131296779;

  public static final int tv_capture_status = 2131296780;

  public static final int tv_city = 2131296781;

  public static final int tv_confirm = 2131296782;

  public static final int tv_connect_status = 2131296783;

  public static final int tv_content = 2131296784;

  public static final int tv_continue = 2131296785;

  public static final int tv_county = 2131296786;

  public static final int tv_course_title = 2131296787;

  public static final int tv_default = 2131296788;

  public static final int tv_delete = 2131296789;

  public static final int tv_demo = 2131296790;

  public static final int tv_descr_first = 2131296791;

  public static final int tv_descr_second = 2131296792;

  public static final int tv_divider = 2131296793;

  public static final int tv_down_label = 2131296794;

  public static final int tv_downing_toast = 2131296795;

  public static final int tv_download_start = 2131296796;

  public static final int tv_download_time = 2131296797;

  public static final int tv_ek_account = 2131296798;

  public static final int tv_end_lesson = 2131296799;

  public static final int tv_enter = 2131296800;

  public static final int tv_error = 2131296801;

  public static final int tv_exit = 2131296802;

  public static final int tv_failure = 2131296803;

  public static final int tv_failure_help = 2131296804;

  public static final int tv_flag_ranking = 2131296805;

  public static final int tv_flags = 2131296806;

  public static final int tv_float = 2131296807;

  public static final int tv_goto_login = 2131296808;

  public static final int tv_goto_oauth = 2131296809;

  public static final int tv_hint_info = 2131296810;

  public static final int tv_history = 2131296811;

  public static final int tv_index = 2131296812;

  public static final int tv_index_first = 2131296813;

  public static final int tv_index_second = 2131296814;

  public static final int tv_info = 2131296815;

  public static final int tv_ip = 2131296816;

  public static final int tv_label = 2131296817;

  public static final int tv_loading = 2131296818;

  public static final int tv_loading_msg = 2131296819;

  public static final int tv_location = 2131296820;

  public static final int tv_lock = 2131296821;

  public static final int tv_login = 2131296822;

  public static final int tv_name = 2131296823;

  public static final int tv_network = 2131296824;

  public static final int tv_newest_version = 2131296825;

  public static final int tv_notice = 2131296826;

  public static final int tv_notify_hint = 2131296827;

  /**
   * tv_num takes 2131296828 at initialization, between tv_notify_hint (2131296827) and
   * tv_oauth_login (2131296829).
   */
  public static final int tv_num;

  public static final int tv_oauth_login = 2131296829;

  public static final int tv_offline = 2131296830;

  public static final int tv_offline_cache = 2131296831;

  public static final int tv_online = 2131296832;

  public static final int tv_online_hint = 2131296833;

  public static final int tv_open_ppt = 2131296834;

  public static final int tv_phone = 2131296835;

  public static final int tv_ppt_name = 2131296836;

  public static final int tv_privacy_policy = 2131296837;

  public static final int tv_prompt = 2131296838;

  public static final int tv_push = 2131296839;

  public static final int tv_reload = 2131296840;

  public static final int tv_reload_hint = 2131296841;

  public static final int tv_resource_new = 2131296842;

  public static final int tv_resource_num = 2131296843;

  public static final int tv_resource_size = 2131296844;

  public static final int tv_resource_used = 2131296845;

  public static final int tv_responder = 2131296846;

  public static final int tv_retry = 2131296847;

  public static final int tv_retry_down = 2131296848;

  public static final int tv_school = 2131296849;

  public static final int tv_school_name = 2131296850;

  public static final int tv_search_hint = 2131296851;

  public static final int tv_selection = 2131296852;

  public static final int tv_service_info = 2131296853;

  public static final int tv_setting_ip = 2131296854;

  public static final int tv_start_lesson = 2131296855;

  public static final int tv_state = 2131296856;

  public static final int tv_stop = 2131296857;

  public static final int tv_subject = 2131296858;

  public static final int tv_tab = 2131296859;

  public static final int tv_text = 2131296860;

  public static final int tv_time = 2131296861;

  public static final int tv_time_end = 2131296862;

  public static final int tv_time_hint = 2131296863;

  public static final int tv_time_start = 2131296864;

  /**
   * tv_title takes 2131296865 at initialization, between tv_time_start (2131296864) and
   * tv_title_center (2131296866).
   */
  public static final int tv_title;

  public static final int tv_title_center = 2131296866;

  public static final int tv_title_left = 2131296867;

  public static final int tv_title_tip = 2131296868;

  public static final int tv_toast = 2131296869;

  public static final int tv_top_hint = 2131296870;

  public static final int tv_total = 2131296871;

  /**
   * tv_uint and tv_unit are separate fields whose values, 2131296872 and 2131296873, differ by
   * one, so one cannot stand in for the other.
   */
  public static final int tv_uint = 2131296872;

  public static final int tv_unit = 2131296873;

  public static final int tv_unit_info = 2131296874;

  public static final int tv_unit_section = 2131296875;

  public static final int tv_update = 2131296876;

  public static final int tv_update_time = 2131296877;

  public static final int tv_user_name = 2131296878;

  public static final int tv_version = 2131296879;

  public static final int tv_volume_sub = 2131296880;

  public static final int tv_warn = 2131296881;

  public static final int typeView = 2131296882;

  public static final int ui_seekBar = 2131296883;

  public static final int uniform = 2131296884;

  public static final int unlabeled = 2131296885;

  public static final int up = 2131296886;

  public static final int useLogo = 2131296887;

  public static final int usernameText = 2131296888;

  public static final int value = 2131296889;

  public static final int view_anim = 2131296890;

  public static final int view_divider = 2131296891;

  public static final int view_offset_helper = 2131296892;

  public static final int view_pager = 2131296893;

  public static final int view_space = 2131296894;

  public static final int view_stub = 2131296895;

  public static final int vip_confirm_btn = 2131296896;

  public static final int visible = 2131296897;

  public static final int vp_img = 2131296898;

  public static final int weak = 2131296899;

  public static final int webview_icon_back = 2131296900;

  public static final int wheel_book = 2131296901;

  public static final int wheel_category = 2131296902;

  public static final int wheel_grade = 2131296903;

  public static final int wheel_minute = 2131296904;

  public static final int wheel_second = 2131296905;

  public static final int withText = 2131296906;

  public static final int wrap = 2131296907;

  public static final int wrap_content = 2131296908;

  public static final int zoomable_drawee = 2131296909;

  public static final int zoomable_image = 2131296910;

  public static final int zxing_back_button = 2131296911;

  public static final int zxing_barcode_scanner = 2131296912;

  public static final int zxing_barcode_surface = 2131296913;

  public static final int zxing_camera_closed = 2131296914;

  public static final int zxing_camera_error = 2131296915;

  public static final int zxing_decode = 2131296916;

  public static final int zxing_decode_failed = 2131296917;

  public static final int zxing_decode_succeeded = 2131296918;

  public static final int zxing_possible_result_points = 2131296919;

  public static final int zxing_preview_failed = 2131296920;

  public static final int zxing_prewiew_size_ready = 2131296921;

  public static final int zxing_status_view = 2131296922;

  /**
   * This is the highest value, 2131296923, which is 667 above ALT. There are 668 fields in all,
   * and the values fill that range one per field. The table therefore has no gaps and no repeated
   * value, so each number maps back to exactly one name.
   */
  public static final int zxing_viewfinder_view = 2131296923;

  // These ids are assigned at class initialization, so they are not compile-time constants.
  static {
    // The assignments follow the same order as the declarations above. Each right-hand side is a
    // literal, so their order here does not change any result. What matters is that each of the
    // nineteen blank finals gets exactly one assignment.
    btn_add = 2131296306;
    btn_award = 2131296308;
    btn_clear = 2131296311;
    btn_responder = 2131296320;
    btn_rv = 2131296322;
    btn_select = 2131296323;
    btn_start = 2131296324;
    btn_stop = 2131296326;
    btn_sub = 2131296327;
    // The assignments jump over long stretches of literal fields. For example, 2131296483 here
    // follows btn_sub's 2131296327 even though 155 constant values lie between them in the table.
    iv_close = 2131296483;
    ll_clear = 2131296540;
    // The static block assigns recyclerView, responderView and resultLayout 2131296624, 2131296629
    // and 2131296631. Each value falls into its own one-value space between literal fields, so all
    // three differ from their neighbours.
    recyclerView = 2131296624;
    responderView = 2131296629;
    resultLayout = 2131296631;
    rl_bottom_num = 2131296639;
    rl_number = 2131296642;
    select_blur = 2131296682;
    tv_num = 2131296828;
    // This is the last assignment. The JVM runs this block once, during class initialization, and
    // any other thread that touches the class waits until the block finishes. Because of that,
    // readers on other threads never see these fields at their default value of zero.
    tv_title = 2131296865;
  }

  /**
   * The constructor is private and empty. No instance is needed because every member is static,
   * and since the class is final no subclass can call this constructor.
   */
  private ViewIds() {
  }
}
