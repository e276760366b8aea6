package com.selbero.azimov;

/**
 * Suppressed because the class declares 146 static constants.
 */
@SuppressWarnings({ "PMD.TooManyStaticFields"})
public final class StringIds {
  // Naming scheme: each letter has a base constant plus variants suffixed 0 and 1. From Q to Z
  // only the 0 variant exists. Within each group the base has the lowest value and the 1 variant
  // the highest.
  public static final int stringIdA = 0x7f0600b6;
  public static final int stringIdA0 = 0x7f06019c;
  public static final int stringIdA1 = 0x7f06028f;

  // Neighbouring names do not imply neighbouring values. F1 is E1 plus four, not plus one, so
  // never derive one constant from another.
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
  public static final int stringIdF1 = 0x7f060297;

  public static final int stringIdG = 0x7f0600be;
  public static final int stringIdG0 = 0x7f0601a2;
  public static final int stringIdG1 = 0x7f060298;

  public static final int stringIdH = 0x7f0600bf;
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

  public static final int stringIdN = 0x7f0600fe;
  public static final int stringIdN0 = 0x7f0601e3;
  public static final int stringIdN1 = 0x7f0602bc;

  public static final int stringIdO = 0x7f060100;
  public static final int stringIdO0 = 0x7f0601e5;
  public static final int stringIdO1 = 0x7f0602bd;

  public static final int stringIdP = 0x7f06010a;
  public static final int stringIdP0 = 0x7f0601e6;
  public static final int stringIdP1 = 0x7f0602c9;

  public static final int stringIdQ = 0x7f06010d;
  public static final int stringIdQ0 = 0x7f0601e7;
  // From here on, blank lines do not line up with letter groups, so group the constants by name
  // suffix instead.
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

  // Lowercase names are listed after the uppercase ones but have lower values, so listing order is
  // not value order.
  public static final int stringIda = 0x7f06001b;
  public static final int stringIda0 = 0x7f060123;

  public static final int stringIda1 = 0x7f060216;
  public static final int stringIdb = 0x7f06001e;

  public static final int stringIdb0 = 0x7f060124;
  public static final int stringIdb1 = 0x7f060217;

  public static final int stringIdc = 0x7f060025;
  public static final int stringIdc0 = 0x7f060125;

  public static final int stringIdc1 = 0x7f060218;
  public static final int stringIdd = 0x7f060026;

  public static final int stringIdd0 = 0x7f060126;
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

  public static final int stringIdz1 = 0x7f06028e;
}
