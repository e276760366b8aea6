package com.selbero.azimov;

/**
 * Contains a set of resource IDs.
 */
public final class ResourceIds2 {

     /**
      * Each field is a compile-time constant, so javac copies its value into every class that
      * reads it. A caller compiled against an older value keeps that value until it is recompiled.
      * Change these numbers only together with a full rebuild of every class that uses them.
      */
     public static final int resUpperA = 2131296384;
     /**
      * Within each letter, the suffixes 0 to 7 rise in value with the digit. For resUpperA they
      * run from 2131296527 up to 2131297350, and the unsuffixed resUpperA (2131296384) is below
      * them all.
      */
     public static final int resUpperA0 = 2131296527;
     public static final int resUpperA1 = 2131296639;
     public static final int resUpperA2 = 2131296714;
     public static final int resUpperA3 = 2131296819;
     public static final int resUpperA4 = 2131296959;
     public static final int resUpperA5 = 2131297059;
     public static final int resUpperA6 = 2131297235;
     public static final int resUpperA7 = 2131297350;
     /**
      * Across letters with the same suffix, the value also rises from A to Z. The unsuffixed
      * upper-case group runs from 2131296384 (A) to 2131296441 (Z) with uneven gaps; for example,
      * X to Y is 8 apart and Y to Z is 1 apart.
      */
     public static final int resUpperB = 2131296392;
     public static final int resUpperB0 = 2131296528;
     public static final int resUpperB1 = 2131296641;
     public static final int resUpperB2 = 2131296717;
     public static final int resUpperB3 = 2131296820;
     public static final int resUpperB4 = 2131296960;
     public static final int resUpperB5 = 2131297061;
     public static final int resUpperB6 = 2131297236;
     public static final int resUpperB7 = 2131297352;
     public static final int resUpperC = 2131296393;
     public static final int resUpperC0 = 2131296530;
     public static final int resUpperC1 = 2131296642;
     public static final int resUpperC2 = 2131296718;
     public static final int resUpperC3 = 2131296825;
     public static final int resUpperC4 = 2131296961;
     public static final int resUpperC5 = 2131297066;
     public static final int resUpperC6 = 2131297238;
     public static final int resUpperC7 = 2131297353;
     public static final int resUpperD = 2131296395;
     public static final int resUpperD0 = 2131296531;
     public static final int resUpperD1 = 2131296643;
     public static final int resUpperD2 = 2131296725;
     public static final int resUpperD3 = 2131296829;
     public static final int resUpperD4 = 2131296968;
     public static final int resUpperD5 = 2131297069;
     public static final int resUpperD6 = 2131297239;
     public static final int resUpperD7 = 2131297354;
     public static final int resUpperE = 2131296397;
     public static final int resUpperE0 = 2131296532;
     public static final int resUpperE1 = 2131296644;
     public static final int resUpperE2 = 2131296726;
     public static final int resUpperE3 = 2131296830;
     public static final int resUpperE4 = 2131296969;
     public static final int resUpperE5 = 2131297070;
     public static final int resUpperE6 = 2131297240;
     public static final int resUpperE7 = 2131297359;
     public static final int resUpperF = 2131296400;
     public static final int resUpperF0 = 2131296541;
     public static final int resUpperF1 = 2131296645;
     public static final int resUpperF2 = 2131296727;
     public static final int resUpperF3 = 2131296831;
     public static final int resUpperF4 = 2131296973;
     public static final int resUpperF5 = 2131297083;
     public static final int resUpperF6 = 2131297241;
     public static final int resUpperF7 = 2131297363;
     public static final int resUpperG = 2131296401;
     public static final int resUpperG0 = 2131296548;
     public static final int resUpperG1 = 2131296646;
     public static final int resUpperG2 = 2131296728;
     public static final int resUpperG3 = 2131296832;
     public static final int resUpperG4 = 2131296975;
     public static final int resUpperG5 = 2131297084;
     public static final int resUpperG6 = 2131297242;
     public static final int resUpperG7 = 2131297366;
     public static final int resUpperH = 2131296402;
     public static final int resUpperH0 = 2131296549;
     public static final int resUpperH1 = 2131296647;
     public static final int resUpperH2 = 2131296729;
     public static final int resUpperH3 = 2131296833;
     public static final int resUpperH4 = 2131296976;
     public static final int resUpperH5 = 2131297085;
     public static final int resUpperH6 = 2131297244;
     public static final int resUpperH7 = 2131297367;
     public static final int resUpperI = 2131296403;
     public static final int resUpperI0 = 2131296551;
     public static final int resUpperI1 = 2131296648;
     public static final int resUpperI2 = 2131296737;
     public static final int resUpperI3 = 2131296834;
     public static final int resUpperI4 = 2131296977;
     public static final int resUpperI5 = 2131297086;
     public static final int resUpperI6 = 2131297245;
     public static final int resUpperI7 = 2131297368;
     public static final int resUpperJ = 2131296404;
     public static final int resUpperJ0 = 2131296553;
     public static final int resUpperJ1 = 2131296649;
     public static final int resUpperJ2 = 2131296738;
     public static final int resUpperJ3 = 2131296835;
     public static final int resUpperJ4 = 2131296978;
     public static final int resUpperJ5 = 2131297089;
     public static final int resUpperJ6 = 2131297247;
     public static final int resUpperJ7 = 2131297369;
     public static final int resUpperK = 2131296405;
     public static final int resUpperK0 = 2131296554;
     public static final int resUpperK1 = 2131296650;
     public static final int resUpperK2 = 2131296740;
     public static final int resUpperK3 = 2131296839;
     public static final int resUpperK4 = 2131296979;
     public static final int resUpperK5 = 2131297091;
     public static final int resUpperK6 = 2131297248;
     public static final int resUpperK7 = 2131297370;
     public static final int resUpperL = 2131296406;
     public static final int resUpperL0 = 2131296556;
     public static final int resUpperL1 = 2131296651;
     public static final int resUpperL2 = 2131296742;
     public static final int resUpperL3 = 2131296840;
     public static final int resUpperL4 = 2131296985;
     public static final int resUpperL5 = 2131297102;
     public static final int resUpperL6 = 2131297251;
     public static final int resUpperL7 = 2131297371;
     public static final int resUpperM = 2131296407;
     public static final int resUpperM0 = 2131296557;
     public static final int resUpperM1 = 2131296652;
     public static final int resUpperM2 = 2131296743;
     public static final int resUpperM3 = 2131296841;
     public static final int resUpperM4 = 2131296987;
     public static final int resUpperM5 = 2131297103;
     public static final int resUpperM6 = 2131297253;
     public static final int resUpperM7 = 2131297372;
     public static final int resUpperN = 2131296409;
     public static final int resUpperN0 = 2131296558;
     public static final int resUpperN1 = 2131296653;
     public static final int resUpperN2 = 2131296744;
     public static final int resUpperN3 = 2131296842;
     public static final int resUpperN4 = 2131296990;
     public static final int resUpperN5 = 2131297106;
     public static final int resUpperN6 = 2131297260;
     public static final int resUpperN7 = 2131297373;
     public static final int resUpperO = 2131296410;
     public static final int resUpperO0 = 2131296559;
     public static final int resUpperO1 = 2131296654;
     public static final int resUpperO2 = 2131296745;
     public static final int resUpperO3 = 2131296843;
     public static final int resUpperO4 = 2131296991;
     public static final int resUpperO5 = 2131297107;
     public static final int resUpperO6 = 2131297267;
     public static final int resUpperO7 = 2131297374;
     public static final int resUpperP = 2131296412;
     public static final int resUpperP0 = 2131296560;
     public static final int resUpperP1 = 2131296655;
     public static final int resUpperP2 = 2131296746;
     public static final int resUpperP3 = 2131296844;
     public static final int resUpperP4 = 2131296995;
     public static final int resUpperP5 = 2131297108;
     public static final int resUpperP6 = 2131297269;
     public static final int resUpperP7 = 2131297375;
     public static final int resUpperQ = 2131296414;
     public static final int resUpperQ0 = 2131296562;
     public static final int resUpperQ1 = 2131296656;
     public static final int resUpperQ2 = 2131296747;
     public static final int resUpperQ3 = 2131296845;
     public static final int resUpperQ4 = 2131296999;
     public static final int resUpperQ5 = 2131297114;
     public static final int resUpperQ6 = 2131297270;
     public static final int resUpperQ7 = 2131297378;
     public static final int resUpperR = 2131296419;
     public static final int resUpperR0 = 2131296563;
     public static final int resUpperR1 = 2131296657;
     public static final int resUpperR2 = 2131296749;
     public static final int resUpperR3 = 2131296846;
     public static final int resUpperR4 = 2131297000;
     public static final int resUpperR5 = 2131297115;
     public static final int resUpperR6 = 2131297271;
     public static final int resUpperR7 = 2131297381;
     public static final int resUpperS = 2131296420;
     public static final int resUpperS0 = 2131296573;
     public static final int resUpperS1 = 2131296658;
     public static final int resUpperS2 = 2131296752;
     public static final int resUpperS3 = 2131296847;
     public static final int resUpperS4 = 2131297002;
     public static final int resUpperS5 = 2131297119;
     public static final int resUpperS6 = 2131297282;
     public static final int resUpperS7 = 2131297382;
     public static final int resUpperT = 2131296421;
     public static final int resUpperT0 = 2131296574;
     public static final int resUpperT1 = 2131296659;
     public static final int resUpperT2 = 2131296753;
     public static final int resUpperT3 = 2131296848;
     public static final int resUpperT4 = 2131297005;
     public static final int resUpperT5 = 2131297125;
     public static final int resUpperT6 = 2131297283;
     public static final int resUpperT7 = 2131297383;
     public static final int resUpperU = 2131296427;
     public static final int resUpperU0 = 2131296575;
     public static final int resUpperU1 = 2131296660;
     public static final int resUpperU2 = 2131296754;
     public static final int resUpperU3 = 2131296849;
     public static final int resUpperU4 = 2131297006;
     public static final int resUpperU5 = 2131297129;
     public static final int resUpperU6 = 2131297285;
     public static final int resUpperU7 = 2131297386;
     public static final int resUpperV = 2131296428;
     public static final int resUpperV0 = 2131296576;
     public static final int resUpperV1 = 2131296661;
     public static final int resUpperV2 = 2131296755;
     public static final int resUpperV3 = 2131296850;
     public static final int resUpperV4 = 2131297007;
     public static final int resUpperV5 = 2131297130;
     public static final int resUpperV6 = 2131297286;
     public static final int resUpperV7 = 2131297387;
     public static final int resUpperW = 2131296430;
     public static final int resUpperW0 = 2131296578;
     public static final int resUpperW1 = 2131296662;
     public static final int resUpperW2 = 2131296756;
     public static final int resUpperW3 = 2131296851;
     public static final int resUpperW4 = 2131297008;
     public static final int resUpperW5 = 2131297131;
     public static final int resUpperW6 = 2131297289;
     public static final int resUpperW7 = 2131297389;
     public static final int resUpperX = 2131296432;
     public static final int resUpperX0 = 2131296580;
     public static final int resUpperX1 = 2131296663;
     public static final int resUpperX2 = 2131296759;
     public static final int resUpperX3 = 2131296854;
     public static final int resUpperX4 = 2131297009;
     public static final int resUpperX5 = 2131297134;
     public static final int resUpperX6 = 2131297294;
     public static final int resUpperX7 = 2131297390;
     public static final int resUpperY = 2131296440;
     public static final int resUpperY0 = 2131296581;
     public static final int resUpperY1 = 2131296664;
     public static final int resUpperY2 = 2131296763;
     public static final int resUpperY3 = 2131296855;
     public static final int resUpperY4 = 2131297012;
     public static final int resUpperY5 = 2131297135;
     public static final int resUpperY6 = 2131297300;
     public static final int resUpperY7 = 2131297393;
     /**
      * resUpperZ is the highest unsuffixed upper-case value at 2131296441. The next value in the
      * overall order is resLowerA0 at 2131296447.
      */
     public static final int resUpperZ = 2131296441;
     public static final int resUpperZ0 = 2131296583;
     public static final int resUpperZ1 = 2131296665;
     public static final int resUpperZ2 = 2131296764;
     public static final int resUpperZ3 = 2131296858;
     public static final int resUpperZ4 = 2131297014;
     public static final int resUpperZ5 = 2131297136;
     public static final int resUpperZ6 = 2131297302;
     public static final int resUpperZ7 = 2131297394;
     /**
      * Taken together, the values climb strictly in this group order: lower letters without a
      * digit, upper letters without a digit, lower with 0, upper with 0, and so on through 7, then
      * lower with 8. Each group starts above the end of the one before. For example, resLowerZ0 is
      * 2131296526 and resUpperA0 is 2131296527. No code here depends on this order, but an
      * out-of-order edit breaks the pattern.
      */
     public static final int resLowerA = 2131296304;
     /**
      * As in the upper-case groups, a lower-case letter's suffixed values all lie above its
      * unsuffixed value. Here resLowerA is 2131296304, and resLowerA0 to resLowerA8 run from
      * 2131296447 to 2131297395.
      */
     public static final int resLowerA0 = 2131296447;
     public static final int resLowerA1 = 2131296587;
     public static final int resLowerA2 = 2131296667;
     public static final int resLowerA3 = 2131296766;
     public static final int resLowerA4 = 2131296859;
     public static final int resLowerA5 = 2131297016;
     public static final int resLowerA6 = 2131297137;
     public static final int resLowerA7 = 2131297307;
     /**
      * The 8 suffix exists only for the lower-case letters A to D. A name such as resLowerE8 or
      * resUpperA8 does not exist and will not compile.
      */
     public static final int resLowerA8 = 2131297395;
     public static final int resLowerB = 2131296310;
     public static final int resLowerB0 = 2131296452;
     public static final int resLowerB1 = 2131296588;
     public static final int resLowerB2 = 2131296668;
     public static final int resLowerB3 = 2131296767;
     public static final int resLowerB4 = 2131296861;
     public static final int resLowerB5 = 2131297017;
     public static final int resLowerB6 = 2131297138;
     public static final int resLowerB7 = 2131297308;
     public static final int resLowerB8 = 2131297396;
     public static final int resLowerC = 2131296314;
     public static final int resLowerC0 = 2131296462;
     public static final int resLowerC1 = 2131296589;
     public static final int resLowerC2 = 2131296670;
     public static final int resLowerC3 = 2131296768;
     public static final int resLowerC4 = 2131296862;
     public static final int resLowerC5 = 2131297018;
     public static final int resLowerC6 = 2131297139;
     public static final int resLowerC7 = 2131297309;
     public static final int resLowerC8 = 2131297402;
     public static final int resLowerD = 2131296326;
     public static final int resLowerD0 = 2131296464;
     public static final int resLowerD1 = 2131296590;
     public static final int resLowerD2 = 2131296671;
     public static final int resLowerD3 = 2131296771;
     public static final int resLowerD4 = 2131296863;
     public static final int resLowerD5 = 2131297019;
     public static final int resLowerD6 = 2131297146;
     public static final int resLowerD7 = 2131297310;
     public static final int resLowerD8 = 2131297404;
     public static final int resLowerE = 2131296327;
     public static final int resLowerE0 = 2131296468;
     public static final int resLowerE1 = 2131296593;
     public static final int resLowerE2 = 2131296672;
     public static final int resLowerE3 = 2131296772;
     public static final int resLowerE4 = 2131296888;
     public static final int resLowerE5 = 2131297021;
     public static final int resLowerE6 = 2131297147;
     /**
      * The lower-case E group stops at suffix 7, as do lower-case F to Z and every upper-case
      * letter. Only lower-case A to D go up to 8.
      */
     public static final int resLowerE7 = 2131297311;
     public static final int resLowerF = 2131296329;
     public static final int resLowerF0 = 2131296471;
     public static final int resLowerF1 = 2131296597;
     public static final int resLowerF2 = 2131296673;
     public static final int resLowerF3 = 2131296776;
     public static final int resLowerF4 = 2131296890;
     public static final int resLowerF5 = 2131297022;
     public static final int resLowerF6 = 2131297163;
     public static final int resLowerF7 = 2131297312;
     public static final int resLowerG = 2131296333;
     public static final int resLowerG0 = 2131296474;
     public static final int resLowerG1 = 2131296598;
     public static final int resLowerG2 = 2131296674;
     public static final int resLowerG3 = 2131296780;
     public static final int resLowerG4 = 2131296891;
     public static final int resLowerG5 = 2131297024;
     public static final int resLowerG6 = 2131297164;
     public static final int resLowerG7 = 2131297313;
     public static final int resLowerH = 2131296340;
     public static final int resLowerH0 = 2131296477;
     public static final int resLowerH1 = 2131296599;
     public static final int resLowerH2 = 2131296675;
     public static final int resLowerH3 = 2131296781;
     public static final int resLowerH4 = 2131296892;
     public static final int resLowerH5 = 2131297028;
     public static final int resLowerH6 = 2131297165;
     public static final int resLowerH7 = 2131297323;
     public static final int resLowerI = 2131296341;
     public static final int resLowerI0 = 2131296479;
     public static final int resLowerI1 = 2131296602;
     public static final int resLowerI2 = 2131296676;
     public static final int resLowerI3 = 2131296785;
     public static final int resLowerI4 = 2131296893;
     public static final int resLowerI5 = 2131297031;
     public static final int resLowerI6 = 2131297166;
     public static final int resLowerI7 = 2131297324;
     public static final int resLowerJ = 2131296349;
     public static final int resLowerJ0 = 2131296493;
     public static final int resLowerJ1 = 2131296603;
     public static final int resLowerJ2 = 2131296677;
     public static final int resLowerJ3 = 2131296790;
     public static final int resLowerJ4 = 2131296894;
     public static final int resLowerJ5 = 2131297035;
     public static final int resLowerJ6 = 2131297169;
     public static final int resLowerJ7 = 2131297327;
     public static final int resLowerK = 2131296350;
     public static final int resLowerK0 = 2131296494;
     public static final int resLowerK1 = 2131296605;
     public static final int resLowerK2 = 2131296678;
     public static final int resLowerK3 = 2131296791;
     public static final int resLowerK4 = 2131296895;
     public static final int resLowerK5 = 2131297036;
     public static final int resLowerK6 = 2131297171;
     public static final int resLowerK7 = 2131297328;
     public static final int resLowerL = 2131296351;
     public static final int resLowerL0 = 2131296503;
     public static final int resLowerL1 = 2131296606;
     public static final int resLowerL2 = 2131296679;
     public static final int resLowerL3 = 2131296792;
     public static final int resLowerL4 = 2131296896;
     public static final int resLowerL5 = 2131297038;
     public static final int resLowerL6 = 2131297172;
     public static final int resLowerL7 = 2131297329;
     public static final int resLowerM = 2131296359;
     public static final int resLowerM0 = 2131296504;
     public static final int resLowerM1 = 2131296607;
     public static final int resLowerM2 = 2131296680;
     public static final int resLowerM3 = 2131296795;
     public static final int resLowerM4 = 2131296897;
     public static final int resLowerM5 = 2131297040;
     public static final int resLowerM6 = 2131297175;
     public static final int resLowerM7 = 2131297332;
     public static final int resLowerN = 2131296360;
     public static final int resLowerN0 = 2131296505;
     public static final int resLowerN1 = 2131296608;
     public static final int resLowerN2 = 2131296681;
     public static final int resLowerN3 = 2131296797;
     public static final int resLowerN4 = 2131296898;
     public static final int resLowerN5 = 2131297044;
     public static final int resLowerN6 = 2131297176;
     public static final int resLowerN7 = 2131297334;
     public static final int resLowerO = 2131296361;
     public static final int resLowerO0 = 2131296506;
     public static final int resLowerO1 = 2131296609;
     public static final int resLowerO2 = 2131296682;
     public static final int resLowerO3 = 2131296798;
     public static final int resLowerO4 = 2131296899;
     public static final int resLowerO5 = 2131297045;
     public static final int resLowerO6 = 2131297182;
     public static final int resLowerO7 = 2131297335;
     public static final int resLowerP = 2131296362;
     public static final int resLowerP0 = 2131296507;
     public static final int resLowerP1 = 2131296610;
     public static final int resLowerP2 = 2131296684;
     public static final int resLowerP3 = 2131296799;
     public static final int resLowerP4 = 2131296900;
     public static final int resLowerP5 = 2131297046;
     public static final int resLowerP6 = 2131297183;
     public static final int resLowerP7 = 2131297336;
     public static final int resLowerQ = 2131296363;
     public static final int resLowerQ0 = 2131296508;
     public static final int resLowerQ1 = 2131296611;
     public static final int resLowerQ2 = 2131296685;
     public static final int resLowerQ3 = 2131296800;
     public static final int resLowerQ4 = 2131296901;
     public static final int resLowerQ5 = 2131297047;
     public static final int resLowerQ6 = 2131297184;
     public static final int resLowerQ7 = 2131297337;
     public static final int resLowerR = 2131296364;
     public static final int resLowerR0 = 2131296509;
     public static final int resLowerR1 = 2131296618;
     public static final int resLowerR2 = 2131296686;
     public static final int resLowerR3 = 2131296801;
     public static final int resLowerR4 = 2131296902;
     public static final int resLowerR5 = 2131297048;
     public static final int resLowerR6 = 2131297185;
     public static final int resLowerR7 = 2131297338;
     public static final int resLowerS = 2131296365;
     public static final int resLowerS0 = 2131296511;
     public static final int resLowerS1 = 2131296621;
     public static final int resLowerS2 = 2131296687;
     public static final int resLowerS3 = 2131296802;
     public static final int resLowerS4 = 2131296903;
     public static final int resLowerS5 = 2131297049;
     public static final int resLowerS6 = 2131297188;
     public static final int resLowerS7 = 2131297340;
     public static final int resLowerT = 2131296367;
     public static final int resLowerT0 = 2131296512;
     public static final int resLowerT1 = 2131296622;
     public static final int resLowerT2 = 2131296688;
     public static final int resLowerT3 = 2131296803;
     public static final int resLowerT4 = 2131296907;
     public static final int resLowerT5 = 2131297050;
     public static final int resLowerT6 = 2131297191;
     public static final int resLowerT7 = 2131297341;
     public static final int resLowerU = 2131296370;
     public static final int resLowerU0 = 2131296513;
     public static final int resLowerU1 = 2131296623;
     public static final int resLowerU2 = 2131296690;
     public static final int resLowerU3 = 2131296806;
     public static final int resLowerU4 = 2131296945;
     public static final int resLowerU5 = 2131297051;
     public static final int resLowerU6 = 2131297199;
     public static final int resLowerU7 = 2131297343;
     public static final int resLowerV = 2131296371;
     public static final int resLowerV0 = 2131296514;
     public static final int resLowerV1 = 2131296625;
     public static final int resLowerV2 = 2131296691;
     public static final int resLowerV3 = 2131296809;
     public static final int resLowerV4 = 2131296946;
     public static final int resLowerV5 = 2131297052;
     public static final int resLowerV6 = 2131297201;
     public static final int resLowerV7 = 2131297344;
     public static final int resLowerW = 2131296374;
     public static final int resLowerW0 = 2131296515;
     public static final int resLowerW1 = 2131296626;
     public static final int resLowerW2 = 2131296692;
     public static final int resLowerW3 = 2131296810;
     public static final int resLowerW4 = 2131296948;
     public static final int resLowerW5 = 2131297053;
     public static final int resLowerW6 = 2131297222;
     public static final int resLowerW7 = 2131297345;
     public static final int resLowerX = 2131296375;
     public static final int resLowerX0 = 2131296517;
     public static final int resLowerX1 = 2131296628;
     public static final int resLowerX2 = 2131296699;
     public static final int resLowerX3 = 2131296815;
     public static final int resLowerX4 = 2131296949;
     public static final int resLowerX5 = 2131297054;
     public static final int resLowerX6 = 2131297229;
     public static final int resLowerX7 = 2131297346;
     public static final int resLowerY = 2131296379;
     public static final int resLowerY0 = 2131296520;
     public static final int resLowerY1 = 2131296629;
     public static final int resLowerY2 = 2131296711;
     public static final int resLowerY3 = 2131296816;
     public static final int resLowerY4 = 2131296950;
     public static final int resLowerY5 = 2131297055;
     public static final int resLowerY6 = 2131297233;
     public static final int resLowerY7 = 2131297348;
     public static final int resLowerZ = 2131296380;
     /**
      * resLowerZ0 (2131296526) is the highest value with suffix 0 among the lower-case letters. It
      * sits one below resUpperA0, so no unused value lies between those two groups.
      */
     public static final int resLowerZ0 = 2131296526;
     public static final int resLowerZ1 = 2131296633;
     public static final int resLowerZ2 = 2131296712;
     public static final int resLowerZ3 = 2131296818;
     public static final int resLowerZ4 = 2131296951;
     public static final int resLowerZ5 = 2131297056;
     public static final int resLowerZ6 = 2131297234;
     /**
      * resLowerZ7 (2131297349) is one below resUpperA7 (2131297350), the same tight join as
      * between the suffix 0 groups.
      */
     public static final int resLowerZ7 = 2131297349;

}
