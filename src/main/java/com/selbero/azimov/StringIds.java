/*
 * Holds int constants that other code can refer to by name instead of by value. The first block
 * assigns hexadecimal literals to fields named stringId plus a letter, with an optional 0 or 1
 * suffix. The second block copies values from the generated R class, drawing on its string, color,
 * attr and drawable entries. The class has no methods and no state beyond these constants, so its
 * fields are read directly and no call order applies.
 */
package com.selbero.azimov;

/**
 * PMD's TooManyStaticFields rule is switched off because the class holds nothing but static
 * fields, well over a hundred of them; without the annotation PMD would report the class, and each
 * added field keeps the annotation needed.
 */
@SuppressWarnings({ "PMD.TooManyStaticFields"})
public final class StringIds {
  // Each literal field is a compile-time constant, so javac copies its value into every class that
  // reads it, and those classes keep the old number until they are recompiled. Fields come in
  // groups that share one letter: the bare name, the 0 name and, for most letters, the 1 name.
  // Within each group the values rise, here 0x7f0600b6, 0x7f06019c and 0x7f06028f.
  public static final int stringIdA = 0x7f0600b6;
  // The 0-suffixed fields form their own ascending run, from 0x7f060123 for stringIda0 up to
  // 0x7f060215 for stringIdZ0. That run starts one above the largest bare value, 0x7f060122 for
  // stringIdZ, so none of its values repeats a bare field's literal.
  public static final int stringIdA0 = 0x7f06019c;
  // The 1-suffixed fields make a third ascending run, from 0x7f060216 for stringIda1 to 0x7f0602c9
  // for stringIdP1, which begins just above the top of the 0 run. Keeping the three runs apart is
  // what keeps every literal here distinct, so a new value should be checked against all three.
  public static final int stringIdA1 = 0x7f06028f;

  public static final int stringIdB = 0x7f0600b7;
  public static final int stringIdB0 = 0x7f06019d;
  public static final int stringIdB1 = 0x7f060290;

  public static final int stringIdC = 0x7f0600b8;
  public static final int stringIdC0 = 0x7f06019e;
  public static final int stringIdC1 = 0x7f060291;

  public static final int stringIdD = 0x7f0600b9;
  public static final int stringIdD0 = 0x7f06019f;
  public static final int stringIdD1 = 0x7f060292;

  public static final int stringIdE = 0x7f0600ba;
  public static final int stringIdE0 = 0x7f0601a0;
  public static final int stringIdE1 = 0x7f060293;

  public static final int stringIdF = 0x7f0600bb;
  public static final int stringIdF0 = 0x7f0601a1;
  // Values are not consecutive: stringIdE1 is 0x7f060293 but stringIdF1 is 0x7f060297, a step of
  // four, so a field's value cannot be found by adding one to a neighbour's; read each field by
  // its name.
  public static final int stringIdF1 = 0x7f060297;

  public static final int stringIdG = 0x7f0600be;
  public static final int stringIdG0 = 0x7f0601a2;
  public static final int stringIdG1 = 0x7f060298;

  public static final int stringIdH = 0x7f0600bf;
  // The 0 run has gaps too, and they can be large: stringIdG0 is 0x7f0601a2 and stringIdH0 is
  // 0x7f0601d7, a step of 53.
  public static final int stringIdH0 = 0x7f0601d7;
  public static final int stringIdH1 = 0x7f060299;

  public static final int stringIdI = 0x7f0600c0;
  public static final int stringIdI0 = 0x7f0601d8;
  public static final int stringIdI1 = 0x7f0602b3;

  public static final int stringIdJ = 0x7f0600ce;
  public static final int stringIdJ0 = 0x7f0601db;
  public static final int stringIdJ1 = 0x7f0602b4;

  public static final int stringIdK = 0x7f0600d2;
  public static final int stringIdK0 = 0x7f0601dc;
  public static final int stringIdK1 = 0x7f0602b5;

  public static final int stringIdL = 0x7f0600dd;
  public static final int stringIdL0 = 0x7f0601dd;
  public static final int stringIdL1 = 0x7f0602b6;

  public static final int stringIdM = 0x7f0600e0;
  public static final int stringIdM0 = 0x7f0601de;
  public static final int stringIdM1 = 0x7f0602b7;

  // Among the uppercase letters the bare values keep climbing, from stringIdM at 0x7f0600e0 to
  // stringIdN at 0x7f0600fe, a step of 30.
  public static final int stringIdN = 0x7f0600fe;
  public static final int stringIdN0 = 0x7f0601e3;
  public static final int stringIdN1 = 0x7f0602bc;

  public static final int stringIdO = 0x7f060100;
  public static final int stringIdO0 = 0x7f0601e5;
  public static final int stringIdO1 = 0x7f0602bd;

  public static final int stringIdP = 0x7f06010a;
  public static final int stringIdP0 = 0x7f0601e6;
  public static final int stringIdP1 = 0x7f0602c9;

  // From stringIdQ on, each letter has only a bare field and a 0 field; none of stringIdQ1 through
  // stringIdZ1 is declared, so the 1 run ends at stringIdP1.
  public static final int stringIdQ = 0x7f06010d;
  public static final int stringIdQ0 = 0x7f0601e7;
  // From here on, the blank lines no longer match the letter groups. stringIdR sits in the block
  // of stringIdQ, stringIdR0 starts the next block, and the lowercase fields below split the same
  // way, so go by each field's name, not its spacing.
  public static final int stringIdR = 0x7f06010f;

  public static final int stringIdR0 = 0x7f0601fd;
  public static final int stringIdS = 0x7f060113;
  public static final int stringIdS0 = 0x7f0601fe;

  public static final int stringIdT = 0x7f060114;
  public static final int stringIdT0 = 0x7f0601ff;

  public static final int stringIdU = 0x7f060115;
  public static final int stringIdU0 = 0x7f060205;

  public static final int stringIdV = 0x7f060116;
  public static final int stringIdV0 = 0x7f060206;

  public static final int stringIdW = 0x7f06011a;
  public static final int stringIdW0 = 0x7f06020a;

  public static final int stringIdX = 0x7f06011b;
  public static final int stringIdX0 = 0x7f06020b;

  public static final int stringIdY = 0x7f060120;
  public static final int stringIdY0 = 0x7f06020d;

  public static final int stringIdZ = 0x7f060122;
  public static final int stringIdZ0 = 0x7f060215;

  // The lowercase fields hold the smallest values of each run, and stringIda, at 0x7f06001b, is
  // the lowest literal here. stringIdz, at 0x7f0600b5, is one below stringIdA at 0x7f0600b6, so
  // each run ascends from a to z and carries on from A to Z.
  public static final int stringIda = 0x7f06001b;
  public static final int stringIda0 = 0x7f060123;

  // stringIda1, at 0x7f060216, is one above stringIdZ0 at 0x7f060215; this is where the 0 run
  // hands over to the 1 run.
  public static final int stringIda1 = 0x7f060216;
  public static final int stringIdb = 0x7f06001e;

  public static final int stringIdb0 = 0x7f060124;
  public static final int stringIdb1 = 0x7f060217;

  public static final int stringIdc = 0x7f060025;
  public static final int stringIdc0 = 0x7f060125;

  public static final int stringIdc1 = 0x7f060218;
  public static final int stringIdd = 0x7f060026;

  public static final int stringIdd0 = 0x7f060126;
  // The 1 run has a step of 39 between stringIdc1 at 0x7f060218 and stringIdd1 at 0x7f06023f,
  // while stringIdd0 is only one above stringIdc0.
  public static final int stringIdd1 = 0x7f06023f;

  public static final int stringIde = 0x7f060027;
  public static final int stringIde0 = 0x7f060131;

  public static final int stringIde1 = 0x7f06024b;
  public static final int stringIdf = 0x7f060028;

  public static final int stringIdf0 = 0x7f060133;
  public static final int stringIdf1 = 0x7f06024c;

  public static final int stringIdg = 0x7f060029;
  public static final int stringIdg0 = 0x7f060137;

  public static final int stringIdg1 = 0x7f06024d;
  public static final int stringIdh = 0x7f06002a;

  public static final int stringIdh0 = 0x7f060138;
  public static final int stringIdh1 = 0x7f060257;

  public static final int stringIdi = 0x7f06002c;
  public static final int stringIdi0 = 0x7f06013d;

  public static final int stringIdi1 = 0x7f06025a;
  public static final int stringIdj = 0x7f06003d;

  public static final int stringIdj0 = 0x7f060144;
  public static final int stringIdj1 = 0x7f06025c;

  public static final int stringIdk = 0x7f060045;
  public static final int stringIdk0 = 0x7f060149;

  public static final int stringIdk1 = 0x7f060267;
  public static final int stringIdl = 0x7f060047;

  public static final int stringIdl0 = 0x7f06014a;
  public static final int stringIdl1 = 0x7f060268;

  public static final int stringIdm = 0x7f06004b;
  public static final int stringIdm0 = 0x7f06014b;

  public static final int stringIdm1 = 0x7f06026e;
  public static final int stringIdn = 0x7f06004c;

  public static final int stringIdn0 = 0x7f06014c;
  public static final int stringIdn1 = 0x7f06026f;

  public static final int stringIdo = 0x7f06004d;
  public static final int stringIdo0 = 0x7f06014d;

  public static final int stringIdo1 = 0x7f060270;
  public static final int stringIdp = 0x7f06004e;

  public static final int stringIdp0 = 0x7f06014e;
  public static final int stringIdp1 = 0x7f060271;

  public static final int stringIdq = 0x7f060059;
  public static final int stringIdq0 = 0x7f06014f;

  public static final int stringIdq1 = 0x7f060272;
  public static final int stringIdr = 0x7f06005a;

  public static final int stringIdr0 = 0x7f060150;
  public static final int stringIdr1 = 0x7f060273;

  // stringIds, at 0x7f06006d, follows stringIdr at 0x7f06005a, a step of 19, while stringIds0, at
  // 0x7f06017c, follows stringIdr0 at 0x7f060150, a step of 44. So the fields of one letter do not
  // sit at a fixed offset from one another.
  public static final int stringIds = 0x7f06006d;
  public static final int stringIds0 = 0x7f06017c;

  public static final int stringIds1 = 0x7f060274;
  public static final int stringIdt = 0x7f06007e;

  public static final int stringIdt0 = 0x7f06017e;
  public static final int stringIdt1 = 0x7f060278;

  public static final int stringIdu = 0x7f06007f;
  public static final int stringIdu0 = 0x7f060191;

  public static final int stringIdu1 = 0x7f060279;
  public static final int stringIdv = 0x7f060080;

  public static final int stringIdv0 = 0x7f060192;
  public static final int stringIdv1 = 0x7f06027a;

  public static final int stringIdw = 0x7f060086;
  public static final int stringIdw0 = 0x7f060196;

  public static final int stringIdw1 = 0x7f06027b;
  public static final int stringIdx = 0x7f0600b2;
  public static final int stringIdx0 = 0x7f060197;

  public static final int stringIdx1 = 0x7f06027d;
  public static final int stringIdy = 0x7f0600b3;
  public static final int stringIdy0 = 0x7f06019a;

  public static final int stringIdy1 = 0x7f06028c;
  public static final int stringIdz = 0x7f0600b5;
  public static final int stringIdz0 = 0x7f06019b;

  // stringIdz1, at 0x7f06028e, is one below stringIdA1 at 0x7f06028f, which closes the lowercase
  // part of the 1 run in the same way stringIdz closes it for the bare run.
  public static final int stringIdz1 = 0x7f06028e;

  // named resources (R)
  public static final int COLOR_BLOCK_BACKGROUND = R.color.COLOR_BLOCK_BACKGROUND;
  // Each field in this block copies an entry of the generated R class and has the same name as
  // that entry, so renaming a resource breaks the R reference at compile time. Despite the class
  // name, the copied entries come from R.color, R.attr and R.drawable as well as R.string; this
  // one is a color.
  public static final int SECTION_DIVIDER_COLOR = R.color.SECTION_DIVIDER_COLOR;
  public static final int SECTION_TEXT_COLOR = R.color.SECTION_TEXT_COLOR;
  public static final int actionbarIconColor = R.color.actionbarIconColor;
  // alert_action is the first R.string entry in this block. Entries of different R types are mixed
  // together by name rather than grouped by type, so check the type on the right-hand side before
  // passing a field to a lookup such as Context.getString, which expects a string resource.
  public static final int alert_action = R.string.alert_action;
  public static final int alert_button_text = R.string.alert_button_text;
  public static final int android_location_services_msg = R.string.android_location_services_msg;
  public static final int android_location_services_msg_android_q = R.string.android_location_services_msg_android_q;
  public static final int android_location_services_msg_android_q_partial = R.string.android_location_services_msg_android_q_partial;
  public static final int appCode = R.string.appCode;
  public static final int appSchemeId = R.string.appSchemeId;
  public static final int app_name = R.string.app_name;
  public static final int attendee_email_not_allowed = R.string.attendee_email_not_allowed;
  public static final int attendee_messaging_not_allowed = R.string.attendee_messaging_not_allowed;
  public static final int attendee_no_email = R.string.attendee_no_email;
  public static final int barItemColor = R.color.barItemColor;
  public static final int beaconInRangeTitle = R.string.beaconInRangeTitle;
  public static final int bottomBarColor = R.color.bottomBarColor;
  public static final int buttonCancel = R.string.buttonCancel;
  public static final int buttonSubmit = R.string.buttonSubmit;
  public static final int buttonText = R.color.buttonText;
  public static final int buttonTextColor = R.color.buttonTextColor;
  public static final int cameraPermissionRationale = R.string.cameraPermissionRationale;
  public static final int cancel = R.string.cancel;
  public static final int card_background_color = R.color.card_background_color;
  public static final int card_text_color = R.color.card_text_color;
  public static final int change_event = R.string.change_event;
  public static final int claim_action = R.string.claim_action;
  public static final int claim_dialog_title = R.string.claim_dialog_title;
  public static final int claim_name_required = R.string.claim_name_required;
  public static final int claim_send_failed = R.string.claim_send_failed;
  public static final int claim_sending = R.string.claim_sending;
  public static final int claim_sent = R.string.claim_sent;
  public static final int code_verified = R.string.code_verified;
  // colorAccent copies R.attr, not R.color, even though colorFallback and other color-named fields
  // nearby copy R.color. An attr id names a theme attribute rather than a value, so it has to be
  // resolved against a theme, for example with Theme.resolveAttribute, before it yields a color.
  public static final int colorAccent = R.attr.colorAccent;
  public static final int colorBadge = R.attr.colorBadge;
  public static final int colorFallback = R.color.colorFallback;
  public static final int colorItemBackground = R.color.colorItemBackground;
  public static final int colorItemBorder = R.color.colorItemBorder;
  public static final int colorNone = R.color.colorNone;
  public static final int colorNotch = R.color.colorNotch;
  public static final int colorOtherMessage = R.color.colorOtherMessage;
  public static final int colorOwnMessage = R.color.colorOwnMessage;
  public static final int colorPastEvent = R.color.colorPastEvent;
  public static final int colorPrimaryAttr = R.attr.colorPrimaryAttr;
  public static final int colorSecondary = R.attr.colorSecondary;
  public static final int colorSecondaryAttr = R.attr.colorSecondaryAttr;
  public static final int colorTagText = R.color.colorTagText;
  public static final int colorText = R.color.colorText;
  public static final int controllerBackground = R.color.controllerBackground;
  public static final int currently_loading_please_wait = R.string.currently_loading_please_wait;
  public static final int database_missing = R.string.database_missing;
  public static final int dateRangeSeparator = R.string.dateRangeSeparator;
  public static final int date_format_locale = R.string.date_format_locale;
  public static final int date_format_long = R.string.date_format_long;
  public static final int date_format_short = R.string.date_format_short;
  public static final int defaultClusterGroup = R.string.defaultClusterGroup;
  public static final int defaultColorRes = R.color.defaultColorRes;
  public static final int defaultDbName = R.string.defaultDbName;
  public static final int defaultIconColor = R.color.defaultIconColor;
  public static final int dialogButtonText = R.color.dialogButtonText;
  public static final int dividerColor = R.color.dividerColor;
  public static final int dividerColorRes = R.color.dividerColorRes;
  public static final int download_unavailable = R.string.download_unavailable;
  public static final int downloadingDocument = R.string.downloadingDocument;
  public static final int editProfileButtonBackground = R.color.editProfileButtonBackground;
  public static final int editProfileButtonText = R.attr.editProfileButtonText;
  public static final int emailSuccessfullyResent = R.string.emailSuccessfullyResent;
  public static final int emailSuccessfullySent = R.string.emailSuccessfullySent;
  public static final int email_chooser_title = R.string.email_chooser_title;
  public static final int emptyEmail = R.string.emptyEmail;
  public static final int emptyPassword = R.string.emptyPassword;
  public static final int emptyUsername = R.string.emptyUsername;
  public static final int errorInvalidCode = R.string.errorInvalidCode;
  public static final int eventName = R.string.eventName;
  public static final int eventUnavailableOffline = R.string.eventUnavailableOffline;
  public static final int event_not_active = R.string.event_not_active;
  public static final int exit = R.string.exit;
  // expandBackgroundRes is an R.drawable entry, so it belongs with drawable lookups such as
  // Context.getDrawable, not with getColor or getString.
  public static final int expandBackgroundRes = R.drawable.expandBackgroundRes;
  public static final int fabBackground = R.color.fabBackground;
  public static final int fabRipple = R.color.fabRipple;
  public static final int fab_color_normal = R.color.fab_color_normal;
  public static final int fab_color_pressed = R.color.fab_color_pressed;
  public static final int favoriteSeparatorColor = R.color.favoriteSeparatorColor;
  public static final int filters = R.string.filters;
  public static final int filters_active = R.string.filters_active;
  public static final int game_points_text_color = R.color.game_points_text_color;
  public static final int guide_foreground = R.color.guide_foreground;
  public static final int hashTag = R.color.hashTag;
  public static final int headerBackground = R.drawable.headerBackground;
  public static final int headerBackgroundColor = R.color.headerBackgroundColor;
  public static final int headerItemColor = R.color.headerItemColor;
  public static final int headerItemSecondaryColor = R.color.headerItemSecondaryColor;
  public static final int headerTextColor = R.color.headerTextColor;
  public static final int header_background = R.color.header_background;
  public static final int introBackground = R.color.introBackground;
  public static final int invalidEmail = R.string.invalidEmail;
  public static final int itemCategory = R.string.itemCategory;
  public static final int itemCode = R.string.itemCode;
  public static final int itemDescription = R.string.itemDescription;
  public static final int itemKey = R.string.itemKey;
  public static final int itemLabel = R.string.itemLabel;
  public static final int itemName = R.string.itemName;
  public static final int itemNote = R.string.itemNote;
  public static final int itemSubtitleColor = R.attr.itemSubtitleColor;
  public static final int itemSummary = R.string.itemSummary;
  public static final int itemTitleColor = R.attr.itemTitleColor;
  public static final int item_background_color = R.color.item_background_color;
  public static final int item_text_color = R.color.item_text_color;
  public static final int link_error = R.string.link_error;
  public static final int listBackgroundRes = R.drawable.listBackgroundRes;
  public static final int listItemBackground = R.color.listItemBackground;
  public static final int loginAction = R.string.loginAction;
  public static final int login_error = R.string.login_error;
  public static final int login_success_message = R.string.login_success_message;
  public static final int logout = R.string.logout;
  public static final int menuTextColorRes = R.attr.menuTextColorRes;
  public static final int menu_background = R.color.menu_background;
  public static final int menu_icon_color = R.color.menu_icon_color;
  public static final int menu_icon_tint = R.color.menu_icon_tint;
  public static final int menu_item_text = R.color.menu_item_text;
  public static final int menudrawer_pid_bg = R.color.menudrawer_pid_bg;
  public static final int message_action = R.string.message_action;
  public static final int multi_event_accent = R.color.multi_event_accent;
  public static final int multi_event_action_bar = R.color.multi_event_action_bar;
  public static final int multi_event_secondary = R.color.multi_event_secondary;
  public static final int multi_event_tertiary = R.color.multi_event_tertiary;
  public static final int multi_event_text = R.color.multi_event_text;
  public static final int network_check_message = R.string.network_check_message;
  public static final int noDate = R.string.noDate;
  public static final int noDocuments = R.string.noDocuments;
  public static final int play_services_continue = R.string.play_services_continue;
  public static final int play_services_error_message = R.string.play_services_error_message;
  public static final int play_services_resolve = R.string.play_services_resolve;
  public static final int pid = R.string.pid;
  public static final int pollOptionTextColor = R.color.pollOptionTextColor;
  public static final int productVersion = R.string.productVersion;
  public static final int profile_edit_prompt = R.string.profile_edit_prompt;
  public static final int profile_not_synced = R.string.profile_not_synced;
  public static final int registrationIcon = R.drawable.registrationIcon;
  // The relative fields from relativeEarlyToday to relativeYesterday are nine separate R.string
  // entries, listed together because their names sort together.
  public static final int relativeEarlyToday = R.string.relativeEarlyToday;
  public static final int relativeLastNight = R.string.relativeLastNight;
  public static final int relativeLaterToday = R.string.relativeLaterToday;
  public static final int relativeNow = R.string.relativeNow;
  public static final int relativeToday = R.string.relativeToday;
  public static final int relativeTomorrow = R.string.relativeTomorrow;
  public static final int relativeTomorrowNight = R.string.relativeTomorrowNight;
  public static final int relativeTonight = R.string.relativeTonight;
  public static final int relativeYesterday = R.string.relativeYesterday;
  public static final int retry = R.string.retry;
  public static final int route_message = R.string.route_message;
  public static final int secondaryTextColorRes = R.attr.secondaryTextColorRes;
  public static final int selectTags = R.string.selectTags;
  public static final int send = R.string.send;
  public static final int share_email_chooser_title = R.string.share_email_chooser_title;
  public static final int shortcutBackgroundColor = R.color.shortcutBackgroundColor;
  public static final int shortcutIconColor = R.color.shortcutIconColor;
  public static final int skipBackgroundColor = R.attr.skipBackgroundColor;
  public static final int skipTextColor = R.attr.skipTextColor;
  // tabBackgroundDefault, tabBackgroundPressed and tabBackgroundSelected are R.drawable entries,
  // while the tabTextColor fields that follow are R.color entries, even though both sets carry the
  // same state words.
  public static final int tabBackgroundDefault = R.drawable.tabBackgroundDefault;
  public static final int tabBackgroundPressed = R.drawable.tabBackgroundPressed;
  public static final int tabBackgroundSelected = R.drawable.tabBackgroundSelected;
  public static final int tabDivider = R.color.tabDivider;
  public static final int tabIndicator = R.color.tabIndicator;
  public static final int tabStripBackground = R.color.tabStripBackground;
  public static final int tabText = R.color.tabText;
  public static final int tabTextColorNormal = R.color.tabTextColorNormal;
  public static final int tabTextColorPressed = R.color.tabTextColorPressed;
  public static final int tabTextColorSelected = R.color.tabTextColorSelected;
  public static final int tabTextSelected = R.color.tabTextSelected;
  public static final int tab_background = R.color.tab_background;
  public static final int tab_indicator = R.color.tab_indicator;
  // themeAttrId is another R.attr entry, as are titleColor just below and skipBackgroundColor and
  // skipTextColor above. Like colorAccent, these have to be resolved against a theme before use.
  public static final int themeAttrId = R.attr.themeAttrId;
  public static final int time_format = R.string.time_format;
  public static final int titleColor = R.attr.titleColor;
  public static final int title_background = R.color.title_background;
  public static final int title_background_pressed = R.color.title_background_pressed;
  public static final int title_text = R.color.title_text;
  public static final int title_text_checked = R.color.title_text_checked;
  public static final int title_text_pressed = R.color.title_text_pressed;
  public static final int toolbarBackground = R.drawable.toolbarBackground;
  // yesterday is an R.string entry of its own, separate from relativeYesterday above, which copies
  // a different R.string entry; the two resources are distinct, so changing one does not change
  // the other.
  public static final int yesterday = R.string.yesterday;
}
