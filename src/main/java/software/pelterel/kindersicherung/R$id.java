/*
 * Holds 543 named int constants whose values run without gaps from 0x7f090000 to 0x7f09021e, one
 * per field, so each name maps to its own identifier. The class has no methods and no instance
 * state: other code reads these static fields by name and compares or passes the int value. Values
 * follow the field order, and that order is sorted by character code, so a value reflects a name's
 * place among all the others rather than its meaning. Each field is a static final int with a
 * literal initializer, so Java treats it as a compile-time constant that readers copy into their
 * own compiled code.
 */
package software.pelterel.kindersicherung;

/**
 * The class is final and declares no constructor, so Java supplies a default one. An instance
 * would hold no state, because every member is static and is read through the class name, as in
 * R$id.ALT.
 */
public final class R$id {
  /**
   * Uppercase names sort first because capital letters have lower character codes than lowercase
   * ones. The ten uppercase fields therefore take 0x7f090000 through 0x7f090009, and the first
   * lowercase name, aboutDescription, follows at 0x7f09000a.
   */
  public static final int ALT = 0x7f090000;

  /**
   * BOTTOM_END precedes BOTTOM_START because, after the shared prefix BOTTOM_, the letter E sorts
   * before S. The same rule puts TOP_END at 0x7f090008 before TOP_START at 0x7f090009.
   */
  public static final int BOTTOM_END = 0x7f090001;

  public static final int BOTTOM_START = 0x7f090002;

  public static final int CTRL = 0x7f090003;

  public static final int FUNCTION = 0x7f090004;

  public static final int META = 0x7f090005;

  public static final int SHIFT = 0x7f090006;

  public static final int SYM = 0x7f090007;

  public static final int TOP_END = 0x7f090008;

  public static final int TOP_START = 0x7f090009;

  /**
   * A field's value equals 0x7f090000 plus its zero-based position in this list. aboutDescription
   * is the eleventh field, at position 10, and 0x7f090000 + 10 gives 0x7f09000a. A literal number
   * only reflects this position, while a reader that uses the field name stays correct when
   * compiled against this class.
   */
  public static final int aboutDescription = 0x7f09000a;

  public static final int aboutDivider = 0x7f09000b;

  public static final int aboutIcon = 0x7f09000c;

  public static final int aboutName = 0x7f09000d;

  public static final int aboutSpecial1 = 0x7f09000e;

  public static final int aboutSpecial2 = 0x7f09000f;

  public static final int aboutSpecial3 = 0x7f090010;

  public static final int aboutSpecialContainer = 0x7f090011;

  /**
   * aboutVersion at 0x7f090012 sits just before accessibility_action_clickable_span at 0x7f090013.
   * The comparison stops at the first differing character, and there the second letters differ, b
   * before c.
   */
  public static final int aboutVersion = 0x7f090012;

  /**
   * accessibility_action_clickable_span comes before every accessibility_custom_action_ name
   * because, after accessibility_, the letter a sorts before c.
   */
  public static final int accessibility_action_clickable_span = 0x7f090013;

  /**
   * Digit suffixes sort as text, not as numbers. After _0 at 0x7f090014 and _1 at 0x7f090015 come
   * _10 through _19 at 0x7f090016 to 0x7f09001f, so the number in a suffix does not match the
   * offset of its value.
   */
  public static final int accessibility_custom_action_0 = 0x7f090014;

  public static final int accessibility_custom_action_1 = 0x7f090015;

  public static final int accessibility_custom_action_10 = 0x7f090016;

  public static final int accessibility_custom_action_11 = 0x7f090017;

  public static final int accessibility_custom_action_12 = 0x7f090018;

  public static final int accessibility_custom_action_13 = 0x7f090019;

  public static final int accessibility_custom_action_14 = 0x7f09001a;

  public static final int accessibility_custom_action_15 = 0x7f09001b;

  public static final int accessibility_custom_action_16 = 0x7f09001c;

  public static final int accessibility_custom_action_17 = 0x7f09001d;

  public static final int accessibility_custom_action_18 = 0x7f09001e;

  public static final int accessibility_custom_action_19 = 0x7f09001f;

  /**
   * accessibility_custom_action_2 lands at 0x7f090020, twelve places after _0, because _10 to _19
   * sit between _1 and _2. Adding the suffix 2 to the value of _0 would give 0x7f090016, which
   * belongs to _10.
   */
  public static final int accessibility_custom_action_2 = 0x7f090020;

  public static final int accessibility_custom_action_20 = 0x7f090021;

  public static final int accessibility_custom_action_21 = 0x7f090022;

  public static final int accessibility_custom_action_22 = 0x7f090023;

  public static final int accessibility_custom_action_23 = 0x7f090024;

  public static final int accessibility_custom_action_24 = 0x7f090025;

  public static final int accessibility_custom_action_25 = 0x7f090026;

  public static final int accessibility_custom_action_26 = 0x7f090027;

  public static final int accessibility_custom_action_27 = 0x7f090028;

  public static final int accessibility_custom_action_28 = 0x7f090029;

  public static final int accessibility_custom_action_29 = 0x7f09002a;

  /**
   * The same text order gives _3 at 0x7f09002b, then _30 and _31, and only then _4 at 0x7f09002e.
   * The 32 custom-action names, _0 through _31, fill 0x7f090014 to 0x7f090033 without gaps.
   */
  public static final int accessibility_custom_action_3 = 0x7f09002b;

  public static final int accessibility_custom_action_30 = 0x7f09002c;

  public static final int accessibility_custom_action_31 = 0x7f09002d;

  public static final int accessibility_custom_action_4 = 0x7f09002e;

  public static final int accessibility_custom_action_5 = 0x7f09002f;

  public static final int accessibility_custom_action_6 = 0x7f090030;

  public static final int accessibility_custom_action_7 = 0x7f090031;

  public static final int accessibility_custom_action_8 = 0x7f090032;

  public static final int accessibility_custom_action_9 = 0x7f090033;

  /**
   * action0 sorts before action_bar because the digit 0 has a lower character code than the
   * underscore. This gives action0 the value 0x7f090034 and action_bar the value 0x7f090035.
   */
  public static final int action0 = 0x7f090034;

  public static final int action_bar = 0x7f090035;

  /**
   * A name that another name extends sorts directly ahead of it. So action_bar at 0x7f090035 is
   * followed at once by action_bar_activity_content at 0x7f090036 and then the other action_bar_
   * names.
   */
  public static final int action_bar_activity_content = 0x7f090036;

  public static final int action_bar_container = 0x7f090037;

  public static final int action_bar_root = 0x7f090038;

  public static final int action_bar_spinner = 0x7f090039;

  public static final int action_bar_subtitle = 0x7f09003a;

  public static final int action_bar_title = 0x7f09003b;

  public static final int action_container = 0x7f09003c;

  public static final int action_context_bar = 0x7f09003d;

  public static final int action_divider = 0x7f09003e;

  public static final int action_fragment_category_remove = 0x7f09003f;

  public static final int action_fragment_category_rename = 0x7f090040;

  public static final int action_fragment_category_time = 0x7f090041;

  public static final int action_image = 0x7f090042;

  public static final int action_menu_divider = 0x7f090043;

  public static final int action_menu_presenter = 0x7f090044;

  public static final int action_mode_bar = 0x7f090045;

  public static final int action_mode_bar_stub = 0x7f090046;

  public static final int action_mode_close_button = 0x7f090047;

  public static final int action_text = 0x7f090048;

  /**
   * actions at 0x7f090049 comes after every action_ name, the last of which is action_text at
   * 0x7f090048, because the underscore sorts before s.
   */
  public static final int actions = 0x7f090049;

  public static final int activity_about_bottom = 0x7f09004a;

  public static final int activity_about_menu_libraries = 0x7f09004b;

  public static final int activity_about_support = 0x7f09004c;

  public static final int activity_about_version = 0x7f09004d;

  /**
   * The activity_authentication_ names take six adjacent values, 0x7f09004e to 0x7f090053, in
   * alphabetical order of their endings. Their numeric order therefore says nothing about how they
   * relate to each other.
   */
  public static final int activity_authentication_failed_attempts = 0x7f09004e;

  public static final int activity_authentication_last_unlock = 0x7f09004f;

  public static final int activity_authentication_ok = 0x7f090050;

  public static final int activity_authentication_password_edit = 0x7f090051;

  public static final int activity_authentication_password_layout = 0x7f090052;

  public static final int activity_authentication_trusted_device = 0x7f090053;

  public static final int activity_buy_description = 0x7f090054;

  public static final int activity_buy_error_cancel = 0x7f090055;

  public static final int activity_chooser_view_content = 0x7f090056;

  public static final int activity_foreground_app_permission_btn = 0x7f090057;

  public static final int activity_lock_bottom = 0x7f090058;

  public static final int activity_lock_menu_main = 0x7f090059;

  public static final int activity_lock_menu_settings = 0x7f09005a;

  public static final int activity_main_container = 0x7f09005b;

  public static final int activity_manage_container = 0x7f09005c;

  public static final int activity_manipulation_prevention_ok_layout = 0x7f09005d;

  public static final int activity_password_bottom = 0x7f09005e;

  public static final int activity_password_message = 0x7f09005f;

  /**
   * Order is by raw characters, not by word meaning. activity_set_password_edit_new at 0x7f090060
   * is followed by _layout_new at 0x7f090061, _layout_new_repeat at 0x7f090062 and _new_repeat at
   * 0x7f090063, since e, l and n sort in that order.
   */
  public static final int activity_set_password_edit_new = 0x7f090060;

  public static final int activity_set_password_layout_new = 0x7f090061;

  public static final int activity_set_password_layout_new_repeat = 0x7f090062;

  public static final int activity_set_password_new_repeat = 0x7f090063;

  public static final int activity_set_password_ok = 0x7f090064;

  /**
   * add at 0x7f090065 heads its group because a name that is a prefix of another sorts ahead of
   * it. add_app_button, add_fab and add_to_category_button then follow as 0x7f090066 to
   * 0x7f090068.
   */
  public static final int add = 0x7f090065;

  public static final int add_app_button = 0x7f090066;

  public static final int add_fab = 0x7f090067;

  public static final int add_to_category_button = 0x7f090068;

  /**
   * alertTitle at 0x7f090069 precedes all at 0x7f09006a because the third letters are compared
   * first, e before l. The capital T later in alertTitle never comes into play.
   */
  public static final int alertTitle = 0x7f090069;

  public static final int all = 0x7f09006a;

  public static final int allow_once_button = 0x7f09006b;

  public static final int allowed_contacts = 0x7f09006c;

  public static final int always = 0x7f09006d;

  public static final int app_icon = 0x7f09006e;

  public static final int apply_to_all_days = 0x7f09006f;

  public static final int async = 0x7f090070;

  public static final int auto = 0x7f090071;

  public static final int barrier = 0x7f090072;

  public static final int beginning = 0x7f090073;

  public static final int blocking = 0x7f090074;

  public static final int bottom = 0x7f090075;

  public static final int btn_copy_to_other_days = 0x7f090076;

  public static final int btn_help = 0x7f090077;

  public static final int buttonPanel = 0x7f090078;

  public static final int buyinfotext = 0x7f090079;

  public static final int camera_preview = 0x7f09007a;

  public static final int cancel_action = 0x7f09007b;

  public static final int cancel_button = 0x7f09007c;

  public static final int card = 0x7f09007d;

  public static final int cardListView = 0x7f09007e;

  public static final int categories = 0x7f09007f;

  public static final int center = 0x7f090080;

  public static final int center_horizontal = 0x7f090081;

  public static final int center_vertical = 0x7f090082;

  public static final int chains = 0x7f090083;

  public static final int checkbox = 0x7f090084;

  public static final int checked = 0x7f090085;

  public static final int chip = 0x7f090086;

  public static final int chip_group = 0x7f090087;

  public static final int chronometer = 0x7f090088;

  public static final int clear_text = 0x7f090089;

  public static final int clip_horizontal = 0x7f09008a;

  public static final int clip_vertical = 0x7f09008b;

  public static final int close = 0x7f09008c;

  public static final int code_refresh_card = 0x7f09008d;

  public static final int collapseActionView = 0x7f09008e;

  public static final int confirm_button = 0x7f09008f;

  public static final int confirm_time_button = 0x7f090090;

  public static final int consider_reboot_a_manipulation = 0x7f090091;

  public static final int container = 0x7f090092;

  /**
   * An uppercase letter sorts before the underscore, so contentPanel gets 0x7f090094 and
   * content_layout gets 0x7f090095, both after content at 0x7f090093. Names that differ only in
   * casing style are still separate fields with separate values.
   */
  public static final int content = 0x7f090093;

  public static final int contentPanel = 0x7f090094;

  public static final int content_layout = 0x7f090095;

  public static final int coordinator = 0x7f090096;

  public static final int coordinator_layout = 0x7f090097;

  public static final int custom = 0x7f090098;

  public static final int customPanel = 0x7f090099;

  public static final int cut = 0x7f09009a;

  public static final int dataBinding = 0x7f09009b;

  public static final int date_picker_actions = 0x7f09009c;

  public static final int decor_content_parent = 0x7f09009d;

  public static final int default_activity_button = 0x7f09009e;

  public static final int design_bottom_sheet = 0x7f09009f;

  public static final int design_menu_item_action_area = 0x7f0900a0;

  public static final int design_menu_item_action_area_stub = 0x7f0900a1;

  public static final int design_menu_item_text = 0x7f0900a2;

  public static final int design_navigation_view = 0x7f0900a3;

  public static final int detailed_mode = 0x7f0900a4;

  public static final int device_name = 0x7f0900a5;

  public static final int device_owner_permission = 0x7f0900a6;

  public static final int dialog_button = 0x7f0900a7;

  public static final int dimensions = 0x7f0900a8;

  public static final int direct = 0x7f0900a9;

  /**
   * disableHome at 0x7f0900aa precedes disable_permanently at 0x7f0900ab for the same reason: H
   * has a lower code than the underscore. disable_temporarily and its three longer variants then
   * run from 0x7f0900ac to 0x7f0900af.
   */
  public static final int disableHome = 0x7f0900aa;

  public static final int disable_permanently = 0x7f0900ab;

  public static final int disable_temporarily = 0x7f0900ac;

  public static final int disable_temporarily_lock = 0x7f0900ad;

  public static final int disable_temporarily_text = 0x7f0900ae;

  public static final int disable_temporarily_title = 0x7f0900af;

  public static final int divider = 0x7f0900b0;

  public static final int dropdown_menu = 0x7f0900b1;

  public static final int edit_query = 0x7f0900b2;

  public static final int empty = 0x7f0900b3;

  public static final int enable = 0x7f0900b4;

  public static final int enable_instruction = 0x7f0900b5;

  public static final int enable_switch = 0x7f0900b6;

  public static final int enabled_since = 0x7f0900b7;

  public static final int end = 0x7f0900b8;

  public static final int end_padder = 0x7f0900b9;

  public static final int enterAlways = 0x7f0900ba;

  public static final int enterAlwaysCollapsed = 0x7f0900bb;

  public static final int exitUntilCollapsed = 0x7f0900bc;

  public static final int expand_activities_button = 0x7f0900bd;

  public static final int expanded_menu = 0x7f0900be;

  public static final int extend_time_button = 0x7f0900bf;

  public static final int fade = 0x7f0900c0;

  public static final int failed_attempts = 0x7f0900c1;

  public static final int fastadapter_item = 0x7f0900c2;

  public static final int fastadapter_item_adapter = 0x7f0900c3;

  public static final int fill = 0x7f0900c4;

  public static final int fill_horizontal = 0x7f0900c5;

  public static final int fill_vertical = 0x7f0900c6;

  public static final int filled = 0x7f0900c7;

  public static final int filter_chip = 0x7f0900c8;

  public static final int fitToContents = 0x7f0900c9;

  public static final int fixed = 0x7f0900ca;

  public static final int flipper = 0x7f0900cb;

  public static final int forever = 0x7f0900cc;

  public static final int fragment_buy_premium_button_cancel = 0x7f0900cd;

  public static final int fragment_buy_premium_button_ok = 0x7f0900ce;

  public static final int fragment_buy_premium_error = 0x7f0900cf;

  public static final int fragment_buy_premium_flipper = 0x7f0900d0;

  public static final int fragment_buy_premium_reason = 0x7f0900d1;

  public static final int fragment_child_device_info_recycler = 0x7f0900d2;

  public static final int fragment_child_devices_button_enable = 0x7f0900d3;

  public static final int fragment_child_devices_flipper = 0x7f0900d4;

  public static final int fragment_child_devices_notice = 0x7f0900d5;

  public static final int fragment_child_devices_un_hide = 0x7f0900d6;

  public static final int fragment_create_category_edit = 0x7f0900d7;

  /**
   * fragment_date_time_picker_date, _ok, _text and _time take 0x7f0900d8 to 0x7f0900db in letter
   * order of their endings. Stepping through these values numerically visits them alphabetically.
   */
  public static final int fragment_date_time_picker_date = 0x7f0900d8;

  public static final int fragment_date_time_picker_ok = 0x7f0900d9;

  public static final int fragment_date_time_picker_text = 0x7f0900da;

  public static final int fragment_date_time_picker_time = 0x7f0900db;

  public static final int fragment_no_categories_button = 0x7f0900dc;

  public static final int fragment_rename_category_edit = 0x7f0900dd;

  public static final int fragment_statistic_recycler_layout = 0x7f0900de;

  /**
   * The fragment_welcome_ names occupy twelve adjacent values, 0x7f0900df to 0x7f0900ea.
   * fragment_welcome_parent_title at 0x7f0900e8 is followed directly by
   * fragment_welcome_parent_title_layout at 0x7f0900e9 because a prefix sorts first.
   */
  public static final int fragment_welcome_bottom = 0x7f0900df;

  public static final int fragment_welcome_child = 0x7f0900e0;

  public static final int fragment_welcome_child_setup = 0x7f0900e1;

  public static final int fragment_welcome_child_warning_other_users_password = 0x7f0900e2;

  public static final int fragment_welcome_child_warning_owner_user = 0x7f0900e3;

  public static final int fragment_welcome_flipper = 0x7f0900e4;

  public static final int fragment_welcome_notice = 0x7f0900e5;

  public static final int fragment_welcome_parent = 0x7f0900e6;

  public static final int fragment_welcome_parent_ok = 0x7f0900e7;

  public static final int fragment_welcome_parent_title = 0x7f0900e8;

  public static final int fragment_welcome_parent_title_layout = 0x7f0900e9;

  public static final int fragment_welcome_remove_extension = 0x7f0900ea;

  public static final int frame_container = 0x7f0900eb;

  public static final int ghost_view = 0x7f0900ec;

  public static final int gone = 0x7f0900ed;

  public static final int grant = 0x7f0900ee;

  public static final int grant_permission = 0x7f0900ef;

  public static final int group_divider = 0x7f0900f0;

  public static final int groups = 0x7f0900f1;

  public static final int header_item_id = 0x7f0900f2;

  public static final int hideable = 0x7f0900f3;

  public static final int home = 0x7f0900f4;

  public static final int homeAsUp = 0x7f0900f5;

  public static final int hours_bar = 0x7f0900f6;

  public static final int hours_text = 0x7f0900f7;

  /**
   * icon, icon_group and icon_view take 0x7f0900f8 to 0x7f0900fa. iconics_tag_id follows at
   * 0x7f0900fb because the underscore sorts before the letter i.
   */
  public static final int icon = 0x7f0900f8;

  public static final int icon_group = 0x7f0900f9;

  public static final int icon_view = 0x7f0900fa;

  public static final int iconics_tag_id = 0x7f0900fb;

  public static final int ifRoom = 0x7f0900fc;

  public static final int image = 0x7f0900fd;

  public static final int info = 0x7f0900fe;

  public static final int interval = 0x7f0900ff;

  public static final int invisible = 0x7f090100;

  public static final int italic = 0x7f090101;

  public static final int item_touch_helper_previous_elevation = 0x7f090102;

  public static final int labeled = 0x7f090103;

  public static final int largeLabel = 0x7f090104;

  public static final int learn_code_checkbox = 0x7f090105;

  public static final int left = 0x7f090106;

  /**
   * Every camel-case library name, from libraryBottomContainer at 0x7f090107 to libraryVersion at
   * 0x7f09010e, sorts before library_item_id at 0x7f09010f, because all uppercase letters precede
   * the underscore.
   */
  public static final int libraryBottomContainer = 0x7f090107;

  public static final int libraryBottomDivider = 0x7f090108;

  public static final int libraryCreator = 0x7f090109;

  public static final int libraryDescription = 0x7f09010a;

  public static final int libraryDescriptionDivider = 0x7f09010b;

  public static final int libraryLicense = 0x7f09010c;

  public static final int libraryName = 0x7f09010d;

  public static final int libraryVersion = 0x7f09010e;

  public static final int library_item_id = 0x7f09010f;

  /**
   * Values stay contiguous whatever digits the names carry. line1 and line3 get the adjacent
   * values 0x7f090110 and 0x7f090111, so a value cannot be computed from the number in a name.
   */
  public static final int line1 = 0x7f090110;

  public static final int line3 = 0x7f090111;

  public static final int listMode = 0x7f090112;

  public static final int list_item = 0x7f090113;

  public static final int loader_item_id = 0x7f090114;

  public static final int logo = 0x7f090115;

  public static final int long_message = 0x7f090116;

  public static final int manage_blocked_times = 0x7f090117;

  public static final int manage_remote = 0x7f090118;

  public static final int masked = 0x7f090119;

  /**
   * The material_drawer_ names form one run of 48 adjacent values, 0x7f09011a through 0x7f090149.
   * They share that prefix and no other name sorts between them.
   */
  public static final int material_drawer_account_header = 0x7f09011a;

  public static final int material_drawer_account_header_background = 0x7f09011b;

  public static final int material_drawer_account_header_current = 0x7f09011c;

  public static final int material_drawer_account_header_email = 0x7f09011d;

  public static final int material_drawer_account_header_name = 0x7f09011e;

  public static final int material_drawer_account_header_small_first = 0x7f09011f;

  public static final int material_drawer_account_header_small_second = 0x7f090120;

  public static final int material_drawer_account_header_small_third = 0x7f090121;

  public static final int material_drawer_account_header_text_switcher = 0x7f090122;

  public static final int material_drawer_animation = 0x7f090123;

  public static final int material_drawer_arrow = 0x7f090124;

  public static final int material_drawer_arrow_container = 0x7f090125;

  public static final int material_drawer_badge = 0x7f090126;

  public static final int material_drawer_badge_container = 0x7f090127;

  public static final int material_drawer_description = 0x7f090128;

  public static final int material_drawer_divider = 0x7f090129;

  public static final int material_drawer_email = 0x7f09012a;

  public static final int material_drawer_icon = 0x7f09012b;

  public static final int material_drawer_inner_shadow = 0x7f09012c;

  public static final int material_drawer_item = 0x7f09012d;

  public static final int material_drawer_item_container = 0x7f09012e;

  public static final int material_drawer_item_divider = 0x7f09012f;

  public static final int material_drawer_item_expandable = 0x7f090130;

  public static final int material_drawer_item_expandable_badge = 0x7f090131;

  public static final int material_drawer_item_mini = 0x7f090132;

  public static final int material_drawer_item_mini_profile = 0x7f090133;

  public static final int material_drawer_item_primary = 0x7f090134;

  public static final int material_drawer_item_primary_switch = 0x7f090135;

  public static final int material_drawer_item_primary_toggle = 0x7f090136;

  public static final int material_drawer_item_profile = 0x7f090137;

  public static final int material_drawer_item_profile_setting = 0x7f090138;

  public static final int material_drawer_item_secondary = 0x7f090139;

  public static final int material_drawer_item_secondary_switch = 0x7f09013a;

  public static final int material_drawer_item_secondary_toggle = 0x7f09013b;

  public static final int material_drawer_item_section = 0x7f09013c;

  public static final int material_drawer_layout = 0x7f09013d;

  public static final int material_drawer_menu_default_group = 0x7f09013e;

  public static final int material_drawer_name = 0x7f09013f;

  public static final int material_drawer_profileIcon = 0x7f090140;

  public static final int material_drawer_profile_header = 0x7f090141;

  public static final int material_drawer_recycler_view = 0x7f090142;

  public static final int material_drawer_slider_layout = 0x7f090143;

  public static final int material_drawer_statusbar_guideline = 0x7f090144;

  public static final int material_drawer_sticky_footer = 0x7f090145;

  public static final int material_drawer_sticky_header = 0x7f090146;

  public static final int material_drawer_switch = 0x7f090147;

  public static final int material_drawer_text_guideline = 0x7f090148;

  public static final int material_drawer_toggle = 0x7f090149;

  /**
   * materialize_root at 0x7f09014a follows the whole material_drawer_ run. At the first
   * difference, the underscore in material_ sorts before the i in materialize.
   */
  public static final int materialize_root = 0x7f09014a;

  public static final int media_actions = 0x7f09014b;

  public static final int menu_activity_add_app_action_add_all = 0x7f09014c;

  public static final int menu_activity_manage_authentication_set_password = 0x7f09014d;

  public static final int menu_fragment_parent_password = 0x7f09014e;

  public static final int menu_fragment_statistic_about = 0x7f09014f;

  public static final int menu_fragment_statistic_config = 0x7f090150;

  public static final int menu_fragment_statistic_manipulation_detection = 0x7f090151;

  public static final int menu_fragment_welcome_about = 0x7f090152;

  public static final int message = 0x7f090153;

  public static final int middle = 0x7f090154;

  public static final int mini = 0x7f090155;

  public static final int minutes_bar = 0x7f090156;

  public static final int minutes_text = 0x7f090157;

  /**
   * mode_allow, mode_block and mode_limit hold 0x7f090158, 0x7f090159 and 0x7f09015a. Their values
   * carry nothing beyond alphabetical place, so code that tells them apart must compare against
   * the fields.
   */
  public static final int mode_allow = 0x7f090158;

  public static final int mode_block = 0x7f090159;

  public static final int mode_limit = 0x7f09015a;

  public static final int month_grid = 0x7f09015b;

  public static final int month_navigation_bar = 0x7f09015c;

  public static final int month_navigation_fragment_toggle = 0x7f09015d;

  public static final int month_navigation_next = 0x7f09015e;

  public static final int month_navigation_previous = 0x7f09015f;

  public static final int month_title = 0x7f090160;

  /**
   * The mtrl_ names take 19 adjacent values, 0x7f090161 to 0x7f090173. The mtrl_calendar_ entries
   * come first and the mtrl_picker_ entries last, since c sorts before p.
   */
  public static final int mtrl_calendar_day_selector_frame = 0x7f090161;

  public static final int mtrl_calendar_days_of_week = 0x7f090162;

  public static final int mtrl_calendar_frame = 0x7f090163;

  public static final int mtrl_calendar_months = 0x7f090164;

  public static final int mtrl_calendar_selection_frame = 0x7f090165;

  public static final int mtrl_calendar_text_input_frame = 0x7f090166;

  public static final int mtrl_calendar_year_selector_frame = 0x7f090167;

  public static final int mtrl_card_checked_layer_id = 0x7f090168;

  public static final int mtrl_child_content_container = 0x7f090169;

  public static final int mtrl_internal_children_alpha_tag = 0x7f09016a;

  public static final int mtrl_picker_fullscreen = 0x7f09016b;

  public static final int mtrl_picker_header = 0x7f09016c;

  public static final int mtrl_picker_header_selection_text = 0x7f09016d;

  public static final int mtrl_picker_header_title_and_selection = 0x7f09016e;

  public static final int mtrl_picker_header_toggle = 0x7f09016f;

  public static final int mtrl_picker_text_input_date = 0x7f090170;

  public static final int mtrl_picker_text_input_range_end = 0x7f090171;

  public static final int mtrl_picker_text_input_range_start = 0x7f090172;

  public static final int mtrl_picker_title_text = 0x7f090173;

  public static final int multiply = 0x7f090174;

  public static final int navigation_header_container = 0x7f090175;

  public static final int never = 0x7f090176;

  /**
   * new_password at 0x7f090177 heads four adjacent values, ending with new_password_repeat_layout
   * at 0x7f09017a. Each is separate from the similarly named activity_set_password_ fields at
   * 0x7f090060 to 0x7f090064.
   */
  public static final int new_password = 0x7f090177;

  public static final int new_password_layout = 0x7f090178;

  public static final int new_password_repeat = 0x7f090179;

  public static final int new_password_repeat_layout = 0x7f09017a;

  /**
   * noScroll at 0x7f09017b comes before no_connection_banner at 0x7f09017c, and both precede none
   * at 0x7f09017d. Both S and the underscore have lower codes than the n in none.
   */
  public static final int noScroll = 0x7f09017b;

  public static final int no_connection_banner = 0x7f09017c;

  public static final int none = 0x7f09017d;

  public static final int normal = 0x7f09017e;

  public static final int notice = 0x7f09017f;

  public static final int notification_background = 0x7f090180;

  public static final int notification_main_column = 0x7f090181;

  public static final int notification_main_column_container = 0x7f090182;

  public static final int off = 0x7f090183;

  public static final int ok = 0x7f090184;

  /**
   * on at 0x7f090185 is followed by onAttachStateChangeListener at 0x7f090186 and onDateChanged at
   * 0x7f090187. The shorter name comes first because it is a prefix of both.
   */
  public static final int on = 0x7f090185;

  public static final int onAttachStateChangeListener = 0x7f090186;

  public static final int onDateChanged = 0x7f090187;

  public static final int outdated = 0x7f090188;

  public static final int outline = 0x7f090189;

  public static final int packed = 0x7f09018a;

  public static final int pager = 0x7f09018b;

  public static final int parallax = 0x7f09018c;

  public static final int parent = 0x7f09018d;

  public static final int parentPanel = 0x7f09018e;

  public static final int parent_matrix = 0x7f09018f;

  public static final int part_tabs = 0x7f090190;

  /**
   * password, password_layout and password_toggle take 0x7f090191 to 0x7f090193. These values
   * differ from new_password at 0x7f090177 and from activity_authentication_password_edit at
   * 0x7f090051, so an int comparison never confuses them.
   */
  public static final int password = 0x7f090191;

  public static final int password_layout = 0x7f090192;

  public static final int password_toggle = 0x7f090193;

  public static final int peekHeight = 0x7f090194;

  public static final int percent = 0x7f090195;

  public static final int permission_message = 0x7f090196;

  public static final int pin = 0x7f090197;

  public static final int prevention_info = 0x7f090198;

  /**
   * progressBar at 0x7f090199 and progress_bar at 0x7f09019a differ only in style, yet they are
   * separate ints, and passing one where the other is expected compares unequal. progress_circular
   * and progress_horizontal follow at 0x7f09019b and 0x7f09019c.
   */
  public static final int progressBar = 0x7f090199;

  public static final int progress_bar = 0x7f09019a;

  public static final int progress_circular = 0x7f09019b;

  public static final int progress_horizontal = 0x7f09019c;

  public static final int radio = 0x7f09019d;

  public static final int radio_group = 0x7f09019e;

  public static final int recycler = 0x7f09019f;

  public static final int right = 0x7f0901a0;

  public static final int right_icon = 0x7f0901a1;

  public static final int right_side = 0x7f0901a2;

  public static final int rippleForegroundListenerView = 0x7f0901a3;

  public static final int rounded = 0x7f0901a4;

  public static final int save_button = 0x7f0901a5;

  public static final int save_image_matrix = 0x7f0901a6;

  public static final int save_non_transition_alpha = 0x7f0901a7;

  public static final int save_scale_type = 0x7f0901a8;

  public static final int scale = 0x7f0901a9;

  public static final int scanner = 0x7f0901aa;

  public static final int screen = 0x7f0901ab;

  public static final int scroll = 0x7f0901ac;

  public static final int scrollIndicatorDown = 0x7f0901ad;

  public static final int scrollIndicatorUp = 0x7f0901ae;

  public static final int scrollView = 0x7f0901af;

  public static final int scrollable = 0x7f0901b0;

  public static final int search_badge = 0x7f0901b1;

  public static final int search_bar = 0x7f0901b2;

  public static final int search_button = 0x7f0901b3;

  public static final int search_close_btn = 0x7f0901b4;

  public static final int search_edit_frame = 0x7f0901b5;

  public static final int search_go_btn = 0x7f0901b6;

  public static final int search_mag_icon = 0x7f0901b7;

  public static final int search_plate = 0x7f0901b8;

  public static final int search_src_text = 0x7f0901b9;

  public static final int search_voice_btn = 0x7f0901ba;

  public static final int select_dialog_listview = 0x7f0901bb;

  public static final int select_source_day = 0x7f0901bc;

  public static final int selected = 0x7f0901bd;

  /**
   * send_apps, send_battery, send_enabled_since and send_used_times hold 0x7f0901be through
   * 0x7f0901c1, in letter order of their endings.
   */
  public static final int send_apps = 0x7f0901be;

  public static final int send_battery = 0x7f0901bf;

  public static final int send_enabled_since = 0x7f0901c0;

  public static final int send_used_times = 0x7f0901c1;

  public static final int settings = 0x7f0901c2;

  public static final int shortcut = 0x7f0901c3;

  public static final int showCustom = 0x7f0901c4;

  public static final int showHome = 0x7f0901c5;

  public static final int showTitle = 0x7f0901c6;

  public static final int show_other_categories = 0x7f0901c7;

  public static final int show_system_apps = 0x7f0901c8;

  public static final int skipCollapsed = 0x7f0901c9;

  public static final int slide = 0x7f0901ca;

  public static final int smallLabel = 0x7f0901cb;

  public static final int snackbar_action = 0x7f0901cc;

  public static final int snackbar_text = 0x7f0901cd;

  public static final int snap = 0x7f0901ce;

  public static final int snapMargins = 0x7f0901cf;

  public static final int spacer = 0x7f0901d0;

  public static final int specify_allowed_times = 0x7f0901d1;

  public static final int spinner_day = 0x7f0901d2;

  public static final int split_action_bar = 0x7f0901d3;

  /**
   * spread at 0x7f0901d4 and spread_inside at 0x7f0901d5 follow the prefix-first rule. src_atop,
   * src_in and src_over then take 0x7f0901d6 to 0x7f0901d8, since a, i and o sort in that order.
   */
  public static final int spread = 0x7f0901d4;

  public static final int spread_inside = 0x7f0901d5;

  public static final int src_atop = 0x7f0901d6;

  public static final int src_in = 0x7f0901d7;

  public static final int src_over = 0x7f0901d8;

  public static final int standard = 0x7f0901d9;

  public static final int start = 0x7f0901da;

  public static final int status_bar_latest_event_content = 0x7f0901db;

  public static final int status_clipboard_btn = 0x7f0901dc;

  public static final int status_text = 0x7f0901dd;

  public static final int stretch = 0x7f0901de;

  public static final int submenuarrow = 0x7f0901df;

  public static final int submit_area = 0x7f0901e0;

  public static final int subtitle = 0x7f0901e1;

  public static final int tabMode = 0x7f0901e2;

  /**
   * The eight tag_ names run from 0x7f0901e3 to 0x7f0901ea. tag_accessibility_actions comes before
   * tag_accessibility_clickable_spans because a precedes c.
   */
  public static final int tag_accessibility_actions = 0x7f0901e3;

  public static final int tag_accessibility_clickable_spans = 0x7f0901e4;

  public static final int tag_accessibility_heading = 0x7f0901e5;

  public static final int tag_accessibility_pane_title = 0x7f0901e6;

  public static final int tag_screen_reader_focusable = 0x7f0901e7;

  public static final int tag_transition_group = 0x7f0901e8;

  public static final int tag_unhandled_key_event_manager = 0x7f0901e9;

  public static final int tag_unhandled_key_listeners = 0x7f0901ea;

  public static final int test_checkbox_android_button_tint = 0x7f0901eb;

  public static final int test_checkbox_app_button_tint = 0x7f0901ec;

  /**
   * The text names show the full character order. text sits at 0x7f0901ed and text2 follows
   * (digit). Next come textEnd through textWatcher (uppercase), then text_input_end_icon at
   * 0x7f0901f4 (underscore), and finally textinput_counter at 0x7f0901f6 (lowercase).
   */
  public static final int text = 0x7f0901ed;

  public static final int text2 = 0x7f0901ee;

  public static final int textEnd = 0x7f0901ef;

  public static final int textSpacerNoButtons = 0x7f0901f0;

  public static final int textSpacerNoTitle = 0x7f0901f1;

  public static final int textStart = 0x7f0901f2;

  public static final int textWatcher = 0x7f0901f3;

  public static final int text_input_end_icon = 0x7f0901f4;

  public static final int text_input_start_icon = 0x7f0901f5;

  public static final int textinput_counter = 0x7f0901f6;

  public static final int textinput_error = 0x7f0901f7;

  public static final int textinput_helper_text = 0x7f0901f8;

  /**
   * time at 0x7f0901f9 precedes time_warning at 0x7f0901fa. title comes next at 0x7f0901fb,
   * because m sorts before t at the third letter.
   */
  public static final int time = 0x7f0901f9;

  public static final int time_warning = 0x7f0901fa;

  public static final int title = 0x7f0901fb;

  public static final int titleDividerNoCustom = 0x7f0901fc;

  public static final int title_template = 0x7f0901fd;

  /**
   * The seven to_ day names are ordered alphabetically, with to_friday first at 0x7f0901fe and
   * to_wednesday last at 0x7f090204. Stepping through these values does not follow the order of
   * the week: to_monday is 0x7f0901ff and to_sunday is 0x7f090201.
   */
  public static final int to_friday = 0x7f0901fe;

  public static final int to_monday = 0x7f0901ff;

  public static final int to_saturday = 0x7f090200;

  public static final int to_sunday = 0x7f090201;

  public static final int to_thursday = 0x7f090202;

  public static final int to_tuesday = 0x7f090203;

  public static final int to_wednesday = 0x7f090204;

  /**
   * toolbar at 0x7f090205 follows every to_ name because the underscore sorts before o. top comes
   * after it at 0x7f090206, since l precedes p.
   */
  public static final int toolbar = 0x7f090205;

  public static final int top = 0x7f090206;

  public static final int topPanel = 0x7f090207;

  public static final int touch_outside = 0x7f090208;

  public static final int transition_current_scene = 0x7f090209;

  public static final int transition_layout_save = 0x7f09020a;

  public static final int transition_position = 0x7f09020b;

  public static final int transition_scene_layoutid_cache = 0x7f09020c;

  public static final int transition_transform = 0x7f09020d;

  public static final int unchecked = 0x7f09020e;

  public static final int uniform = 0x7f09020f;

  public static final int unlabeled = 0x7f090210;

  public static final int unsupported = 0x7f090211;

  public static final int up = 0x7f090212;

  public static final int useLogo = 0x7f090213;

  /**
   * The four view_child_device_ names occupy 0x7f090214 to 0x7f090217 in order of their endings:
   * battery, last_online, more, protected_since.
   */
  public static final int view_child_device_battery = 0x7f090214;

  public static final int view_child_device_last_online = 0x7f090215;

  public static final int view_child_device_more = 0x7f090216;

  public static final int view_child_device_protected_since = 0x7f090217;

  public static final int view_finder_view = 0x7f090218;

  public static final int view_offset_helper = 0x7f090219;

  public static final int view_step_card_container = 0x7f09021a;

  public static final int visible = 0x7f09021b;

  public static final int withText = 0x7f09021c;

  public static final int wrap = 0x7f09021d;

  /**
   * wrap_content holds the highest value, 0x7f09021e, which is 542 above 0x7f090000, giving 543
   * fields in total. Every value lies between 0x7f090000 and 0x7f09021e, so each is positive and
   * none is zero.
   */
  public static final int wrap_content = 0x7f09021e;
}
