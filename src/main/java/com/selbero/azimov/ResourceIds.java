/*
 * Holds the app's resource identifiers as public static final int constants that other code reads
 * directly; the class has no methods and no state beyond these fields. The first block gives 140
 * identifiers as hexadecimal literals. The second block copies 79 values from fields in R's
 * drawable, color, string and id groups. Nothing here computes or checks anything, so correctness
 * rests on each literal matching the resource its reader expects, and on every referenced R field
 * existing when the code is compiled.
 */
package com.selbero.azimov;

// Raw resource identifiers of the app.
public final class ResourceIds {
	/**
	 * The literal constants fall into three numeric bands by name suffix. The 52 bare names run
	 * from 0x7f08005e to 0x7f08011b, the 52 names ending in 0 run from 0x7f08011c to 0x7f080232,
	 * and the 36 names ending in 1 run from 0x7f08023b to 0x7f0802cb. Within each band the values
	 * rise in a-to-z then A-to-Z order, so every literal is distinct and all of them share the
	 * high half 0x7f08.
	 */
	public static final int resIda = 0x7f08005e;
	
	/**
	 * Declaration order interleaves the bands (a, a0, a1, b, ...), so neighbouring lines are not
	 * neighbouring values. A new constant has to be placed by value within its own band for the
	 * bands to stay disjoint.
	 */
	public static final int resIda0 = 0x7f08011c;
	
	/**
	 * Example of the band pattern: resIda is 0x7f08005e, resIda0 is 0x7f08011c and resIda1 is
	 * 0x7f08023b, each the lowest value of its band.
	 */
	public static final int resIda1 = 0x7f08023b;
	
	/**
	 * Each literal is a constant expression, so the compiler copies its value into every class
	 * that reads it, and it can serve as a switch case label. A changed value reaches a reader
	 * only after that reader is recompiled.
	 */
	public static final int resIdb = 0x7f08005f;
	
	public static final int resIdb0 = 0x7f08011f;
	
	public static final int resIdb1 = 0x7f080242;
	
	public static final int resIdc = 0x7f080061;
	
	public static final int resIdc0 = 0x7f080121;
	
	public static final int resIdc1 = 0x7f080244;
	
	public static final int resIdd = 0x7f080063;
	
	public static final int resIdd0 = 0x7f080129;
	
	public static final int resIdd1 = 0x7f080245;
	
	public static final int resIde = 0x7f080066;
	
	public static final int resIde0 = 0x7f08012b;
	
	public static final int resIde1 = 0x7f080246;
	
	public static final int resIdf = 0x7f080070;
	
	public static final int resIdf0 = 0x7f08012c;
	
	public static final int resIdf1 = 0x7f080247;
	
	public static final int resIdg = 0x7f08007b;
	
	public static final int resIdg0 = 0x7f08012d;
	
	public static final int resIdg1 = 0x7f080249;
	
	public static final int resIdh = 0x7f08007e;
	
	public static final int resIdh0 = 0x7f08012e;
	
	public static final int resIdh1 = 0x7f08024b;
	
	public static final int resIdi = 0x7f080083;
	
	public static final int resIdi0 = 0x7f080131;
	
	public static final int resIdi1 = 0x7f08024d;
	
	public static final int resIdj = 0x7f080088;
	
	public static final int resIdj0 = 0x7f080132;
	
	public static final int resIdj1 = 0x7f08024e;
	
	public static final int resIdA = 0x7f0800d9;
	
	public static final int resIdA0 = 0x7f080178;
	
	public static final int resIdA1 = 0x7f080298;
	
	public static final int resIdB = 0x7f0800db;
	
	public static final int resIdB0 = 0x7f080179;
	
	public static final int resIdB1 = 0x7f080299;
	
	public static final int resIdC = 0x7f0800e0;
	
	public static final int resIdC0 = 0x7f08017c;
	
	public static final int resIdC1 = 0x7f08029b;
	
	public static final int resIdD = 0x7f0800e4;
	
	public static final int resIdD0 = 0x7f080183;
	
	public static final int resIdD1 = 0x7f0802a2;
	
	public static final int resIdE = 0x7f0800e5;
	
	public static final int resIdE0 = 0x7f080187;
	
	public static final int resIdE1 = 0x7f0802bf;
	
	public static final int resIdF = 0x7f0800e7;
	
	public static final int resIdF0 = 0x7f080188;
	
	public static final int resIdF1 = 0x7f0802c0;
	
	public static final int resIdG = 0x7f0800e8;
	
	public static final int resIdG0 = 0x7f08018a;
	
	public static final int resIdG1 = 0x7f0802c1;
	
	public static final int resIdH = 0x7f0800e9;
	
	public static final int resIdH0 = 0x7f08018b;
	
	public static final int resIdH1 = 0x7f0802c2;
	
	public static final int resIdI = 0x7f0800ea;
	
	public static final int resIdI0 = 0x7f08018f;
	
	public static final int resIdI1 = 0x7f0802ca;
	
	public static final int resIdJ = 0x7f0800eb;
	
	public static final int resIdJ0 = 0x7f080198;
	
	public static final int resIdJ1 = 0x7f0802cb;
	
	/**
	 * resIdk through resIdo and their 0 and 1 variants continue the lowercase run after resIdj,
	 * though they are declared after resIdJ1; resIdk (0x7f080089) sits directly above resIdj
	 * (0x7f080088).
	 */
	public static final int resIdk = 0x7f080089;
	
	public static final int resIdk0 = 0x7f080133;
	
	public static final int resIdk1 = 0x7f08024f;
	
	/**
	 * Uppercase names from K onward have only bare and 0 variants. There is no resIdK1 through
	 * resIdZ1, so the 1 band ends at resIdJ1 (0x7f0802cb).
	 */
	public static final int resIdK = 0x7f0800ef;
	
	public static final int resIdK0 = 0x7f08019a;
	
	public static final int resIdl = 0x7f08008a;
	
	public static final int resIdl0 = 0x7f080134;
	
	public static final int resIdl1 = 0x7f080250;
	
	public static final int resIdL = 0x7f0800f0;
	
	public static final int resIdL0 = 0x7f08019b;
	
	public static final int resIdm = 0x7f08008b;
	
	public static final int resIdm0 = 0x7f080135;
	
	public static final int resIdm1 = 0x7f080251;
	
	public static final int resIdM = 0x7f0800f1;
	
	public static final int resIdM0 = 0x7f08019e;
	
	public static final int resIdn = 0x7f08008c;
	
	public static final int resIdn0 = 0x7f080136;
	
	public static final int resIdn1 = 0x7f080264;
	
	public static final int resIdN = 0x7f0800f2;
	
	public static final int resIdN0 = 0x7f0801a2;
	
	public static final int resIdo = 0x7f080091;
	
	public static final int resIdo0 = 0x7f080138;
	
	public static final int resIdo1 = 0x7f08026c;
	
	public static final int resIdO = 0x7f0800f3;
	
	public static final int resIdO0 = 0x7f0801b6;
	
	public static final int resIdP = 0x7f0800f6;
	
	public static final int resIdP0 = 0x7f0801b7;
	
	public static final int resIdQ = 0x7f0800fe;
	
	public static final int resIdQ0 = 0x7f0801b8;
	
	public static final int resIdR = 0x7f080100;
	
	public static final int resIdR0 = 0x7f0801bc;
	
	public static final int resIdS = 0x7f080101;
	
	public static final int resIdS0 = 0x7f0801bf;
	
	public static final int resIdT = 0x7f080109;
	
	public static final int resIdT0 = 0x7f0801c3;
	
	public static final int resIdU = 0x7f08010a;
	
	public static final int resIdU0 = 0x7f0801ce;
	
	public static final int resIdV = 0x7f080113;
	
	public static final int resIdV0 = 0x7f0801cf;
	
	public static final int resIdW = 0x7f080115;
	
	public static final int resIdW0 = 0x7f0801d0;
	
	public static final int resIdX = 0x7f080116;
	
	public static final int resIdX0 = 0x7f0801df;
	
	public static final int resIdY = 0x7f080119;
	
	public static final int resIdY0 = 0x7f0801f9;
	
	/**
	 * resIdZ (0x7f08011b) is the highest bare value, one below resIda0 (0x7f08011c), which starts
	 * the 0 band.
	 */
	public static final int resIdZ = 0x7f08011b;
	
	/**
	 * resIdZ0 (0x7f080232) is the highest value in the 0 band, below resIda1 (0x7f08023b), the
	 * lowest in the 1 band.
	 */
	public static final int resIdZ0 = 0x7f080232;
	
	/**
	 * resIdp through resIdz resume the lowercase sequence after resIdo. resIdp (0x7f08009b) lies
	 * above resIdo (0x7f080091), and resIdz (0x7f0800d7) lies just below resIdA (0x7f0800d9).
	 */
	public static final int resIdp = 0x7f08009b;
	
	public static final int resIdp0 = 0x7f080139;
	
	public static final int resIdp1 = 0x7f080276;
	
	public static final int resIdq = 0x7f08009f;
	
	public static final int resIdq0 = 0x7f080145;
	
	public static final int resIdq1 = 0x7f080279;
	
	public static final int resIdr = 0x7f0800a0;
	
	public static final int resIdr0 = 0x7f08014f;
	
	public static final int resIdr1 = 0x7f08027a;
	
	public static final int resIds = 0x7f0800a1;
	
	public static final int resIds0 = 0x7f08015a;
	
	public static final int resIds1 = 0x7f08027c;
	
	public static final int resIdt = 0x7f0800ba;
	
	public static final int resIdt0 = 0x7f08015e;
	
	public static final int resIdt1 = 0x7f080289;
	
	public static final int resIdu = 0x7f0800ca;
	
	public static final int resIdu0 = 0x7f08015f;
	
	public static final int resIdu1 = 0x7f08028a;
	
	public static final int resIdv = 0x7f0800ce;
	
	public static final int resIdv0 = 0x7f08016c;
	
	public static final int resIdv1 = 0x7f08028b;
	
	public static final int resIdw = 0x7f0800cf;
	
	public static final int resIdw0 = 0x7f08016d;
	
	public static final int resIdw1 = 0x7f08028c;
	
	public static final int resIdx = 0x7f0800d0;
	
	public static final int resIdx0 = 0x7f08016f;
	
	public static final int resIdx1 = 0x7f08028d;
	
	public static final int resIdy = 0x7f0800d2;
	
	public static final int resIdy0 = 0x7f080173;
	
	public static final int resIdy1 = 0x7f080295;
	
	public static final int resIdz = 0x7f0800d7;
	
	public static final int resIdz0 = 0x7f080174;
	
	/**
	 * resIdz1 (0x7f080297) is followed numerically by resIdA1 (0x7f080298), the same a-to-z then
	 * A-to-Z order found in the other two bands.
	 */
	public static final int resIdz1 = 0x7f080297;

	// named resources (R)
	public static final int DEFAULT_CELL_ICON = R.drawable.DEFAULT_CELL_ICON;
	/**
	 * Unlike the literals above, the named constants carry whatever numbers the R fields hold.
	 * Renaming or removing one of those fields breaks compilation here instead of leaving a stale
	 * number.
	 */
	public static final int ELLIPSE_TAG_BACKGROUND = R.drawable.ELLIPSE_TAG_BACKGROUND;
	public static final int SECTION_HEADER_BACKGROUND = R.drawable.SECTION_HEADER_BACKGROUND;
	public static final int SUBMITTED_ICON = R.drawable.SUBMITTED_ICON;
	public static final int TAB_BUTTON_BACKGROUND = R.drawable.TAB_BUTTON_BACKGROUND;
	public static final int about_header = R.drawable.about_header;
	public static final int actionbarBackground = R.drawable.actionbarBackground;
	/**
	 * actionbar_background is read from the color group, while actionbarBackground just above is
	 * read from the drawable group. The two names differ only in underscore and case, yet point
	 * into different groups.
	 */
	public static final int actionbar_background = R.color.actionbar_background;
	public static final int actionbar_logo = R.drawable.actionbar_logo;
	public static final int allEventsIcon = R.drawable.allEventsIcon;
	public static final int buttonBackground = R.drawable.buttonBackground;
	public static final int calendarAddIcon = R.drawable.calendarAddIcon;
	public static final int calendarAddedIcon = R.drawable.calendarAddedIcon;
	public static final int calendarSelectedIcon = R.drawable.calendarSelectedIcon;
	public static final int clearIcon = R.drawable.clearIcon;
	public static final int composeIcon = R.drawable.composeIcon;
	public static final int currentRegion = R.drawable.currentRegion;
	public static final int defaultPin = R.drawable.defaultPin;
	public static final int defaultShortcutIcon = R.drawable.defaultShortcutIcon;
	public static final int directionsIcon = R.drawable.directionsIcon;
	public static final int emptyIcon = R.drawable.emptyIcon;
	public static final int emptyStreamIcon = R.drawable.emptyStreamIcon;
	/**
	 * empty_icon and emptyIcon are separate drawable fields, and nothing here ties their values
	 * together; the same holds for notification_icon and notificationIcon further down.
	 */
	public static final int empty_icon = R.drawable.empty_icon;
	public static final int hideDaysIcon = R.drawable.hideDaysIcon;
	public static final int ic_empty_attendees = R.drawable.ic_empty_attendees;
	public static final int ic_empty_events = R.drawable.ic_empty_events;
	public static final int ic_filter = R.drawable.ic_filter;
	public static final int ic_filter_active = R.drawable.ic_filter_active;
	public static final int ic_guide = R.drawable.ic_guide;
	public static final int ic_link = R.drawable.ic_link;
	public static final int ic_map_white_24dp = R.drawable.ic_map_white_24dp;
	public static final int ic_menu_action = R.drawable.ic_menu_action;
	public static final int ic_profile_barcode = R.drawable.ic_profile_barcode;
	public static final int ic_profile_default = R.drawable.ic_profile_default;
	public static final int ic_profile_inbox = R.drawable.ic_profile_inbox;
	public static final int ic_profile_notes = R.drawable.ic_profile_notes;
	public static final int ic_profile_roles = R.drawable.ic_profile_roles;
	public static final int ic_profile_settings = R.drawable.ic_profile_settings;
	public static final int ic_public_24dp = R.drawable.ic_public_24dp;
	public static final int ic_settings = R.drawable.ic_settings;
	public static final int iconNone = R.drawable.iconNone;
	public static final int iconRankOne = R.drawable.iconRankOne;
	public static final int iconRankThree = R.drawable.iconRankThree;
	public static final int iconRankTwo = R.drawable.iconRankTwo;
	public static final int iconUnranked = R.drawable.iconUnranked;
	public static final int loginPromptIcon = R.drawable.loginPromptIcon;
	public static final int mapIcon = R.drawable.mapIcon;
	public static final int messagesPicture = R.drawable.messagesPicture;
	public static final int multi_event_placeholder = R.drawable.multi_event_placeholder;
	public static final int notificationIcon = R.drawable.notificationIcon;
	public static final int notification_icon = R.drawable.notification_icon;
	public static final int pauseIcon = R.drawable.pauseIcon;
	/**
	 * pid_placeholder is the second of the two entries drawn from the color group; the other is
	 * actionbar_background.
	 */
	public static final int pid_placeholder = R.color.pid_placeholder;
	public static final int placeholderAttendee = R.drawable.placeholderAttendee;
	public static final int placeholderDefault = R.drawable.placeholderDefault;
	public static final int placeholderEvent = R.drawable.placeholderEvent;
	public static final int placeholderIndex = R.drawable.placeholderIndex;
	public static final int placeholderVenue = R.drawable.placeholderVenue;
	public static final int playIcon = R.drawable.playIcon;
	public static final int pollsEmptyIcon = R.drawable.pollsEmptyIcon;
	public static final int pollsPicture = R.drawable.pollsPicture;
	public static final int resDefaultIcon = R.drawable.resDefaultIcon;
	public static final int resMusicIcon = R.drawable.resMusicIcon;
	public static final int searchIcon = R.drawable.searchIcon;
	public static final int shareOverflowIcon = R.drawable.shareOverflowIcon;
	public static final int showAllDaysIcon = R.drawable.showAllDaysIcon;
	public static final int showLessIcon = R.drawable.showLessIcon;
	public static final int showMoreIcon = R.drawable.showMoreIcon;
	public static final int side_menu_ad = R.drawable.side_menu_ad;
	public static final int tagBackground = R.drawable.tagBackground;
	public static final int tagIcon = R.drawable.tagIcon;
	/**
	 * terms_message and terms_title are the only entries from the string group, and
	 * txt_your_company and txt_your_name are the only ones from the id group. Every other named
	 * entry is a drawable, except the two color entries.
	 */
	public static final int terms_message = R.string.terms_message;
	public static final int terms_title = R.string.terms_title;
	public static final int tick = R.drawable.tick;
	public static final int tick_default = R.drawable.tick_default;
	/**
	 * This entry and the next come from the id group rather than the drawable group, unlike the
	 * entries around them.
	 */
	public static final int txt_your_company = R.id.txt_your_company;
	public static final int txt_your_name = R.id.txt_your_name;
	public static final int userPin = R.drawable.userPin;
	/**
	 * The named block is in plain character-code order. That is why the all-capital names come
	 * first, why actionbarBackground precedes actionbar_background, and why ic_settings precedes
	 * iconNone, since an underscore sorts before lowercase letters.
	 */
	public static final int venueListIcon = R.drawable.venueListIcon;
}
