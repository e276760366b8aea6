package com.selbero.azimov;

/**
 * Each field is a compile-time constant, so Java copies its value into every class that reads it.
 * A changed value only takes effect in classes recompiled against this file.
 */
public final class ResourceIds3
{
    public static final int resUpperA = 2131492949;
    public static final int resUpperA0 = 2131493017;
    public static final int resUpperA1 = 2131493150;
    public static final int resUpperA2 = 2131493246;
    public static final int resUpperB = 2131492950;
    public static final int resUpperB0 = 2131493018;
    public static final int resUpperB1 = 2131493151;
    public static final int resUpperB2 = 2131493248;
    public static final int resUpperC = 2131492951;
    public static final int resUpperC0 = 2131493024;
    public static final int resUpperC1 = 2131493152;
    public static final int resUpperC2 = 2131493249;
    public static final int resUpperD = 2131492952;
    public static final int resUpperD0 = 2131493025;
    public static final int resUpperD1 = 2131493153;
    public static final int resUpperD2 = 2131493282;
    public static final int resUpperE = 2131492955;
    public static final int resUpperE0 = 2131493026;
    public static final int resUpperE1 = 2131493154;
    public static final int resUpperE2 = 2131493283;
    public static final int resUpperF = 2131492956;
    public static final int resUpperF0 = 2131493027;
    public static final int resUpperF1 = 2131493156;
    public static final int resUpperF2 = 2131493284;
    public static final int resUpperG = 2131492957;
    public static final int resUpperG0 = 2131493028;
    public static final int resUpperG1 = 2131493158;
    public static final int resUpperG2 = 2131493285;
    public static final int resUpperH = 2131492958;
    public static final int resUpperH0 = 2131493029;
    /**
     * TicketCursorAdapter inflates this as the layout for every row. Its time, location, price and
     * icon views are looked up inside it.
     */
    public static final int resUpperH1 = 2131493159;
    public static final int resUpperH2 = 2131493286;
    public static final int resUpperI = 2131492959;
    public static final int resUpperI0 = 2131493030;
    public static final int resUpperI1 = 2131493160;
    /**
     * AttendeeCursorAdapter inflates this as the count block under the header. It must contain the
     * resLowerX7 text view, which receives the attendee count.
     */
    public static final int resUpperI2 = 2131493287;
    public static final int resUpperJ = 2131492960;
    public static final int resUpperJ0 = 2131493031;
    public static final int resUpperJ1 = 2131493161;
    public static final int resUpperK = 2131492961;
    public static final int resUpperK0 = 2131493032;
    public static final int resUpperK1 = 2131493162;
    public static final int resUpperL = 2131492962;
    public static final int resUpperL0 = 2131493034;
    public static final int resUpperL1 = 2131493163;
    public static final int resUpperM = 2131492963;
    public static final int resUpperM0 = 2131493035;
    public static final int resUpperM1 = 2131493164;
    public static final int resUpperN = 2131492964;
    public static final int resUpperN0 = 2131493036;
    public static final int resUpperN1 = 2131493165;
    public static final int resUpperO = 2131492965;
    public static final int resUpperO0 = 2131493037;
    public static final int resUpperO1 = 2131493166;
    public static final int resUpperP = 2131492968;
    public static final int resUpperP0 = 2131493039;
    public static final int resUpperP1 = 2131493167;
    public static final int resUpperQ = 2131492969;
    public static final int resUpperQ0 = 2131493042;
    public static final int resUpperQ1 = 2131493168;
    public static final int resUpperR = 2131492970;
    public static final int resUpperR0 = 2131493043;
    public static final int resUpperR1 = 2131493169;
    public static final int resUpperS = 2131492971;
    public static final int resUpperS0 = 2131493045;
    public static final int resUpperS1 = 2131493170;
    public static final int resUpperT = 2131492972;
    public static final int resUpperT0 = 2131493046;
    public static final int resUpperT1 = 2131493171;
    public static final int resUpperU = 2131492973;
    public static final int resUpperU0 = 2131493047;
    public static final int resUpperU1 = 2131493172;
    public static final int resUpperV = 2131492975;
    public static final int resUpperV0 = 2131493050;
    public static final int resUpperV1 = 2131493173;
    public static final int resUpperW = 2131492976;
    public static final int resUpperW0 = 2131493051;
    public static final int resUpperW1 = 2131493174;
    public static final int resUpperX = 2131492977;
    public static final int resUpperX0 = 2131493052;
    public static final int resUpperX1 = 2131493175;
    public static final int resUpperY = 2131492978;
    public static final int resUpperY0 = 2131493054;
    public static final int resUpperY1 = 2131493176;
    public static final int resUpperZ = 2131492979;
    public static final int resUpperZ0 = 2131493055;
    public static final int resUpperZ1 = 2131493178;
    public static final int resLowerA = 2131492895;
    public static final int resLowerA0 = 2131492987;
    public static final int resLowerA1 = 2131493056;
    public static final int resLowerA2 = 2131493179;
    public static final int resLowerB = 2131492899;
    public static final int resLowerB0 = 2131492988;
    public static final int resLowerB1 = 2131493057;
    public static final int resLowerB2 = 2131493180;
    public static final int resLowerC = 2131492900;
    public static final int resLowerC0 = 2131492989;
    public static final int resLowerC1 = 2131493058;
    public static final int resLowerC2 = 2131493181;
    public static final int resLowerD = 2131492901;
    public static final int resLowerD0 = 2131492990;
    public static final int resLowerD1 = 2131493060;
    public static final int resLowerD2 = 2131493182;
    public static final int resLowerE = 2131492902;
    public static final int resLowerE0 = 2131492991;
    public static final int resLowerE1 = 2131493061;
    public static final int resLowerE2 = 2131493183;
    public static final int resLowerF = 2131492903;
    public static final int resLowerF0 = 2131492992;
    public static final int resLowerF1 = 2131493064;
    public static final int resLowerF2 = 2131493184;
    public static final int resLowerG = 2131492904;
    public static final int resLowerG0 = 2131492994;
    public static final int resLowerG1 = 2131493065;
    public static final int resLowerG2 = 2131493185;
    public static final int resLowerH = 2131492907;
    public static final int resLowerH0 = 2131492996;
    public static final int resLowerH1 = 2131493067;
    public static final int resLowerH2 = 2131493186;
    public static final int resLowerI = 2131492908;
    public static final int resLowerI0 = 2131492997;
    public static final int resLowerI1 = 2131493068;
    public static final int resLowerI2 = 2131493196;
    public static final int resLowerJ = 2131492909;
    public static final int resLowerJ0 = 2131492998;
    public static final int resLowerJ1 = 2131493069;
    public static final int resLowerJ2 = 2131493200;
    public static final int resLowerK = 2131492910;
    public static final int resLowerK0 = 2131492999;
    public static final int resLowerK1 = 2131493070;
    public static final int resLowerK2 = 2131493202;
    public static final int resLowerL = 2131492912;
    public static final int resLowerL0 = 2131493001;
    public static final int resLowerL1 = 2131493071;
    public static final int resLowerL2 = 2131493204;
    public static final int resLowerM = 2131492913;
    public static final int resLowerM0 = 2131493002;
    public static final int resLowerM1 = 2131493072;
    public static final int resLowerM2 = 2131493206;
    public static final int resLowerN = 2131492914;
    public static final int resLowerN0 = 2131493003;
    public static final int resLowerN1 = 2131493073;
    public static final int resLowerN2 = 2131493207;
    public static final int resLowerO = 2131492915;
    public static final int resLowerO0 = 2131493004;
    /**
     * MapInfoWindowAdapter inflates this once as its shared window. It must hold the icon and the
     * two text views that bindMarker fills.
     */
    public static final int resLowerO1 = 2131493074;
    public static final int resLowerO2 = 2131493211;
    public static final int resLowerP = 2131492916;
    public static final int resLowerP0 = 2131493005;
    public static final int resLowerP1 = 2131493075;
    public static final int resLowerP2 = 2131493212;
    public static final int resLowerQ = 2131492917;
    public static final int resLowerQ0 = 2131493006;
    public static final int resLowerQ1 = 2131493076;
    public static final int resLowerQ2 = 2131493213;
    public static final int resLowerR = 2131492921;
    public static final int resLowerR0 = 2131493007;
    public static final int resLowerR1 = 2131493095;
    /**
     * AttendeeCursorAdapter uses this for ordinary rows and for the header row. This one layout
     * must therefore hold every view bindAttendeeRow looks up, including the action view the
     * header hides.
     */
    public static final int resLowerR2 = 2131493214;
    public static final int resLowerS = 2131492924;
    public static final int resLowerS0 = 2131493008;
    public static final int resLowerS1 = 2131493096;
    public static final int resLowerS2 = 2131493215;
    public static final int resLowerT = 2131492925;
    public static final int resLowerT0 = 2131493009;
    public static final int resLowerT1 = 2131493098;
    public static final int resLowerT2 = 2131493216;
    public static final int resLowerU = 2131492926;
    public static final int resLowerU0 = 2131493010;
    public static final int resLowerU1 = 2131493127;
    public static final int resLowerU2 = 2131493217;
    public static final int resLowerV = 2131492927;
    public static final int resLowerV0 = 2131493011;
    public static final int resLowerV1 = 2131493128;
    public static final int resLowerV2 = 2131493218;
    public static final int resLowerW = 2131492928;
    public static final int resLowerW0 = 2131493012;
    public static final int resLowerW1 = 2131493129;
    public static final int resLowerW2 = 2131493219;
    public static final int resLowerX = 2131492930;
    public static final int resLowerX0 = 2131493013;
    public static final int resLowerX1 = 2131493130;
    public static final int resLowerX2 = 2131493220;
    public static final int resLowerY = 2131492931;
    public static final int resLowerY0 = 2131493014;
    public static final int resLowerY1 = 2131493146;
    public static final int resLowerY2 = 2131493230;
    public static final int resLowerZ = 2131492947;
    public static final int resLowerZ0 = 2131493016;
    public static final int resLowerZ1 = 2131493149;
    public static final int resLowerZ2 = 2131493231;

    // named resources (R)
    public static final int survey_item = R.layout.survey_item;
    public static final int fragment_attendee_scanner = R.layout.fragment_attendee_scanner;
    public static final int loginPromptLayout = R.layout.fragment_login_prompt;
    public static final int favorites_header = R.layout.favorites_header;
    public static final int loginLayout = R.layout.dialog_login;
    public static final int emailLinkLayout = R.layout.dialog_email_link;
    public static final int actionbar_custom = R.layout.action_bar_custom_view;
    public static final int mapRegionRow = R.layout.map_region_row;
    public static final int layoutList = R.layout.list_fragment_base;
    public static final int tabbedPagerLayout = R.layout.tabbed_pager;
    public static final int f_empty_state = R.layout.fragment_empty_state;
    public static final int f_data_list = R.layout.data_list;
    public static final int simpleRowLayoutRes = R.layout.row_simple;
    public static final int rowWithSubtitleLayoutRes = R.layout.row_with_subtitle;
    public static final int titleSubtitleLayoutRes = R.layout.title_subtitle;
    public static final int dividerLayoutRes = R.layout.divider_item;
    public static final int textItemLayoutRes = R.layout.text_item;
    public static final int defaultLayoutRes = R.layout.detail_header_default;
    public static final int wideLayoutRes = R.layout.detail_header_wide;
    public static final int centeredLayoutRes = R.layout.detail_header_centered;
    public static final int editProfileFooter = R.layout.detail_edit_profile_footer;
    public static final int dialogPhotoImport = R.layout.dialog_photo_import;
    public static final int appLinkItem = R.layout.detail_app_link;
    public static final int layoutTabbed = R.layout.fragment_tabbed;
    public static final int layoutNote = R.layout.detail_note;
    public static final int layoutMap = R.layout.detail_map;
    public static final int layoutColoredLabel = R.layout.detail_colored_label;
    public static final int layoutDateRange = R.layout.detail_date_range;
    public static final int reminderSection = R.layout.detail_reminder;
    public static final int reminderChoiceItem = R.layout.detail_reminder_choice;
    public static final int layoutVideo = R.layout.fragment_video;
    public static final int videoFragmentLayout = R.layout.fragment_video2;
    public static final int layoutImage = R.layout.fragment_image;
    public static final int adListFragment = R.layout.fragment_ad_list;
    public static final int interstitial = R.layout.dialog_interstitial;
    public static final int sectionTags = R.layout.detail_tags;
    public static final int streamLayout = R.layout.fragment_stream_messages;
    public static final int emptyLayout = R.layout.stream_empty;
    public static final int fragment_send_message = R.layout.fragment_send_message;
    public static final int pollListLayout = R.layout.fragment_poll_list;
    public static final int emptyStateLayout = R.layout.poll_empty_state;
    public static final int fragmentPostMessage = R.layout.fragment_post_message;
    public static final int itemHashTagSuggestion = R.layout.item_hashtag_suggestion;
    public static final int bottomBarItem = R.layout.bottom_bar_item;
    public static final int pollItem = R.layout.poll_item;
    public static final int emptyState = R.layout.empty_state_view;
    public static final int emptyViewLoading = R.layout.empty_view_loading;
    public static final int searchFragment = R.layout.fragment_search_tags;
    public static final int layoutIntroPager = R.layout.intro_pager;
    public static final int layoutIntroPage = R.layout.intro_page;
    public static final int layoutLoaderIntro = R.layout.activity_loader_intro;
    public static final int webLinkRow = R.layout.web_link_row;
    public static final int layoutDirectMessageInbox = R.layout.direct_message_inbox_row;
    public static final int layoutConversationOwn = R.layout.conversation_own_row;
    public static final int layoutConversationOther = R.layout.conversation_other_row;
}
