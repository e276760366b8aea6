/*
 * Groups fixed int IDs into public arrays, each followed by int constants that give the position
 * of one entry within that array, so a caller reads array[constant] or uses the constant against
 * data laid out in the same order. Every array lists its IDs in ascending numeric order, and one
 * ID can sit at different positions in different arrays. Nothing here is computed or changed after
 * class load. The int constants are compile-time constants inlined into callers, so editing a
 * value means recompiling every user.
 */
package app.ui.res;

/**
 * Styleable attribute arrays, each followed by the positions of its entries.
 */
public final class StyleableAttrs {
    /**
     * The final modifier fixes only the array reference; the elements stay writable and every
     * reader shares this one array, so any write to an element is seen everywhere.
     */
    public static final int[] attrsGroupFirst = {
            0x7f040269, 0x7f04026a
    };
    /**
     * Each index constant must equal its entry's position: attrIndexFirst1 is 1, so
     * attrsGroupFirst[attrIndexFirst1] yields 0x7f04026a. Inserting an ID ahead of an entry shifts
     * that entry and means renumbering every later constant of the same array.
     */
    public static final int attrIndexFirst0 = 0;
    public static final int attrIndexFirst1 = 1;
    /**
     * Seven entries, and the constants 0 to 6 name every one of them.
     */
    public static final int[] attrsGroupSecond = {
            0x7f04005b, 0x7f040065, 0x7f040067, 0x7f0401ed, 0x7f0402a5, 0x7f0402d7, 0x7f04041c
    };
    /**
     * Worked example: attrsGroupSecond[attrIndexSecond3] yields 0x7f0401ed, the fourth listed
     * value.
     */
    public static final int attrIndexSecond0 = 0;
    public static final int attrIndexSecond1 = 1;
    public static final int attrIndexSecond2 = 2;
    public static final int attrIndexSecond3 = 3;
    public static final int attrIndexSecond4 = 4;
    public static final int attrIndexSecond5 = 5;
    public static final int attrIndexSecond6 = 6;
    /**
     * Nine entries, but the constants only run from 1 to 8; position 0, holding 0x01010139, has no
     * named constant, so reading it takes the literal 0.
     */
    public static final int[] attrsGroupThird = {
            0x01010139, 0x7f0401e3, 0x7f0401fd, 0x7f0402b9, 0x7f04034d, 0x7f04034f, 0x7f0403f6, 0x7f0403f9, 0x7f0403fb
    };
    /**
     * attrIndexThirdN picks the entry at position N, so attrIndexThird1 yields 0x7f0401e3.
     */
    public static final int attrIndexThird1 = 1;
    public static final int attrIndexThird2 = 2;
    public static final int attrIndexThird3 = 3;
    public static final int attrIndexThird4 = 4;
    public static final int attrIndexThird5 = 5;
    public static final int attrIndexThird6 = 6;
    public static final int attrIndexThird7 = 7;
    public static final int attrIndexThird8 = 8;
    /**
     * Thirteen entries, named by constants 0 to 11; the last entry, 0x7f04034a at position 12, has
     * no constant here.
     */
    public static final int[] attrsGroupFourth = {
            0x01010440, 0x7f040063, 0x7f04006e, 0x7f04006f,
            0x7f040070, 0x7f040071, 0x7f040072, 0x7f040074,
            0x7f040075, 0x7f040076, 0x7f0401d6, 0x7f040347, 0x7f04034a
    };
    public static final int attrIndexFourth0 = 0;
    public static final int attrIndexFourth1 = 1;
    public static final int attrIndexFourth2 = 2;
    public static final int attrIndexFourth3 = 3;
    public static final int attrIndexFourth4 = 4;
    public static final int attrIndexFourth5 = 5;
    public static final int attrIndexFourth6 = 6;
    public static final int attrIndexFourth7 = 7;
    public static final int attrIndexFourth8 = 8;
    public static final int attrIndexFourth9 = 9;
    public static final int attrIndexFourth10 = 10;
    /**
     * attrIndexFourth11 picks 0x7f040347. The same ID sits at other positions in other arrays, so
     * this constant is valid only against attrsGroupFourth.
     */
    public static final int attrIndexFourth11 = 11;
    /**
     * Thirteen entries, of which only one position has a named constant.
     */
    public static final int[] attrsGroupFifth = {
            0x0101013f, 0x01010140, 0x7f04009e, 0x7f04009f,
            0x7f0400a0, 0x7f0400a2, 0x7f0400a3, 0x7f0400a4,
            0x7f040103, 0x7f040104, 0x7f040106, 0x7f040107,
            0x7f040109
    };
    /**
     * Picks 0x7f04009f; the other twelve positions of this array can be read only by literal
     * index.
     */
    public static final int attrIndexFifth3 = 3;
    /**
     * Forty-two entries at positions 0 to 41; there is a constant for every position except 38.
     */
    public static final int[] attrsGroupSixth = {
            0x01010034, 0x01010095, 0x01010098, 0x010100ab,
            0x0101011f, 0x0101014f, 0x010101e5, 0x7f0400ab,
            0x7f0400ac, 0x7f0400af, 0x7f0400b0, 0x7f0400b2,
            0x7f0400b3, 0x7f0400b4, 0x7f0400b6, 0x7f0400b7,
            0x7f0400b8, 0x7f0400b9, 0x7f0400ba, 0x7f0400bb,
            0x7f0400bc, 0x7f0400c1, 0x7f0400c2, 0x7f0400c3,
            0x7f0400c5, 0x7f0400cf, 0x7f0400d0, 0x7f0400d1,
            0x7f0400d2, 0x7f0400d3, 0x7f0400d4, 0x7f0400d5,
            0x7f040177, 0x7f0401e4, 0x7f0401f0, 0x7f0401f4,
            0x7f040325, 0x7f040347, 0x7f04034a, 0x7f040351,
            0x7f0403c2, 0x7f0403c6
    };
    public static final int attrIndexSixth0 = 0;
    public static final int attrIndexSixth1 = 1;
    public static final int attrIndexSixth2 = 2;
    public static final int attrIndexSixth3 = 3;
    public static final int attrIndexSixth4 = 4;
    public static final int attrIndexSixth5 = 5;
    public static final int attrIndexSixth6 = 6;
    public static final int attrIndexSixth7 = 7;
    public static final int attrIndexSixth8 = 8;
    public static final int attrIndexSixth9 = 9;
    public static final int attrIndexSixth10 = 10;
    public static final int attrIndexSixth11 = 11;
    public static final int attrIndexSixth12 = 12;
    public static final int attrIndexSixth13 = 13;
    public static final int attrIndexSixth14 = 14;
    public static final int attrIndexSixth15 = 15;
    public static final int attrIndexSixth16 = 16;
    public static final int attrIndexSixth17 = 17;
    public static final int attrIndexSixth18 = 18;
    public static final int attrIndexSixth19 = 19;
    public static final int attrIndexSixth20 = 20;
    public static final int attrIndexSixth21 = 21;
    public static final int attrIndexSixth22 = 22;
    public static final int attrIndexSixth23 = 23;
    public static final int attrIndexSixth24 = 24;
    public static final int attrIndexSixth25 = 25;
    public static final int attrIndexSixth26 = 26;
    public static final int attrIndexSixth27 = 27;
    public static final int attrIndexSixth28 = 28;
    public static final int attrIndexSixth29 = 29;
    public static final int attrIndexSixth30 = 30;
    public static final int attrIndexSixth31 = 31;
    public static final int attrIndexSixth32 = 32;
    public static final int attrIndexSixth33 = 33;
    public static final int attrIndexSixth34 = 34;
    public static final int attrIndexSixth35 = 35;
    /**
     * attrIndexSixth36 picks 0x7f040325, which is also at position 19 of the twelfth array and 16
     * of the seventeenth.
     */
    public static final int attrIndexSixth36 = 36;
    /**
     * attrIndexSixth37 picks 0x7f040347, which is at position 11 in the fourth array and 20 in the
     * twelfth, so the constant must be used only with attrsGroupSixth.
     */
    public static final int attrIndexSixth37 = 37;
    /**
     * The numbering jumps from 37 to 39. Position 38 holds 0x7f04034a and has no constant, so
     * attrIndexSixth39 picks 0x7f040351.
     */
    public static final int attrIndexSixth39 = 39;
    public static final int attrIndexSixth40 = 40;
    public static final int attrIndexSixth41 = 41;
    /**
     * Seven entries, all named. 0x7f040345 and 0x7f040358 recur in the eighteenth array, at
     * positions 1 and 2 there instead of 4 and 6 here.
     */
    public static final int[] attrsGroupSeventh = {
            0x7f0400aa, 0x7f0400bd, 0x7f0400be, 0x7f0400bf,
            0x7f040345, 0x7f040357, 0x7f040358
    };
    public static final int attrIndexSeventh0 = 0;
    public static final int attrIndexSeventh1 = 1;
    public static final int attrIndexSeventh2 = 2;
    public static final int attrIndexSeventh3 = 3;
    public static final int attrIndexSeventh4 = 4;
    public static final int attrIndexSeventh5 = 5;
    public static final int attrIndexSeventh6 = 6;
    /**
     * Three entries, each with its own constant.
     */
    public static final int[] attrsGroupEighth = {
            0x7f0401fe, 0x7f040201, 0x7f040202
    };
    public static final int attrIndexEighth0 = 0;
    public static final int attrIndexEighth1 = 1;
    public static final int attrIndexEighth2 = 2;
    /**
     * Two entries, each with its own constant.
     */
    public static final int[] attrsGroupNinth = {
            0x7f0400cb, 0x7f0400ce
    };
    public static final int attrIndexNinth0 = 0;
    public static final int attrIndexNinth1 = 1;
    /**
     * 0x7f04029d is at position 1 here but at position 0 in the twenty-eighth array, so the two
     * index constants for it differ.
     */
    public static final int[] attrsGroupTenth = {
            0x7f0400cc, 0x7f04029d, 0x7f040346
    };
    public static final int attrIndexTenth0 = 0;
    public static final int attrIndexTenth1 = 1;
    public static final int attrIndexTenth2 = 2;
    /**
     * The first entry, 0x7f04006c, is also the only entry of the thirteenth array, and sits at
     * position 0 in both.
     */
    public static final int[] attrsGroupEleventh = {
            0x7f04006c, 0x7f04006d
    };
    public static final int attrIndexEleventh0 = 0;
    public static final int attrIndexEleventh1 = 1;
    /**
     * Twenty-four entries. Constants exist for positions 0 to 7, 15 to 19, 22 and 23; positions 8
     * to 14, 20 and 21 are unnamed.
     */
    public static final int[] attrsGroupTwelfth = {
            0x0101000e, 0x7f040063, 0x7f040064, 0x7f040077,
            0x7f04016c, 0x7f040177, 0x7f040190, 0x7f040191,
            0x7f040197, 0x7f040198, 0x7f040199, 0x7f04019b,
            0x7f04019f, 0x7f0401a0, 0x7f0401a1, 0x7f0401e4,
            0x7f0401ee, 0x7f0402a7, 0x7f040306, 0x7f040325,
            0x7f040347, 0x7f04034a, 0x7f040351, 0x7f040418
    };
    public static final int attrIndexTwelfth0 = 0;
    public static final int attrIndexTwelfth1 = 1;
    public static final int attrIndexTwelfth2 = 2;
    public static final int attrIndexTwelfth3 = 3;
    public static final int attrIndexTwelfth4 = 4;
    public static final int attrIndexTwelfth5 = 5;
    public static final int attrIndexTwelfth6 = 6;
    public static final int attrIndexTwelfth7 = 7;
    /**
     * The numbering jumps from 7 to 15, and this constant picks 0x7f0401e4.
     */
    public static final int attrIndexTwelfth15 = 15;
    public static final int attrIndexTwelfth16 = 16;
    public static final int attrIndexTwelfth17 = 17;
    public static final int attrIndexTwelfth18 = 18;
    public static final int attrIndexTwelfth19 = 19;
    /**
     * attrIndexTwelfth22 picks 0x7f040351. Positions 20 and 21, holding 0x7f040347 and 0x7f04034a,
     * have no constant in this array.
     */
    public static final int attrIndexTwelfth22 = 22;
    public static final int attrIndexTwelfth23 = 23;
    /**
     * A single entry, so 0 is the only valid position; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrsGroupThirteenth = {
            0x7f04006c
    };
    public static final int attrIndexThirteenth0 = 0;
    /**
     * Three entries with constants for positions 0 and 1 only; position 2, holding 0x7f0402a8, is
     * unnamed.
     */
    public static final int[] attrsGroupFourteenth = {
            0x7f040218, 0x7f040270, 0x7f0402a8
    };
    public static final int attrIndexFourteenth0 = 0;
    public static final int attrIndexFourteenth1 = 1;
    /**
     * Three entries, each with its own constant.
     */
    public static final int[] attrsGroupFifteenth = {
            0x01010109, 0x01010200, 0x7f0401d2
    };
    public static final int attrIndexFifteenth0 = 0;
    public static final int attrIndexFifteenth1 = 1;
    public static final int attrIndexFifteenth2 = 2;
    /**
     * A single entry, read at position 0.
     */
    public static final int[] attrsGroupSixteenth = {
            0x01010220
    };
    public static final int attrIndexSixteenth0 = 0;
    /**
     * Twenty-one entries. Constants cover positions 0 to 16, 19 and 20; positions 17 and 18,
     * holding 0x7f040347 and 0x7f04034a, are unnamed.
     */
    public static final int[] attrsGroupSeventeenth = {
            0x010100d4, 0x010101b7, 0x010101b8, 0x010101b9,
            0x010101ba, 0x010101e5, 0x7f040063, 0x7f040064,
            0x7f040113, 0x7f04016c, 0x7f0401ef, 0x7f0401f1,
            0x7f0401f2, 0x7f0401f3, 0x7f0401f5, 0x7f0401f6,
            0x7f040325, 0x7f040347, 0x7f04034a, 0x7f040377, 0x7f040378
    };
    public static final int attrIndexSeventeenth0 = 0;
    public static final int attrIndexSeventeenth1 = 1;
    public static final int attrIndexSeventeenth2 = 2;
    public static final int attrIndexSeventeenth3 = 3;
    public static final int attrIndexSeventeenth4 = 4;
    public static final int attrIndexSeventeenth5 = 5;
    public static final int attrIndexSeventeenth6 = 6;
    public static final int attrIndexSeventeenth7 = 7;
    public static final int attrIndexSeventeenth8 = 8;
    public static final int attrIndexSeventeenth9 = 9;
    public static final int attrIndexSeventeenth10 = 10;
    public static final int attrIndexSeventeenth11 = 11;
    public static final int attrIndexSeventeenth12 = 12;
    public static final int attrIndexSeventeenth13 = 13;
    public static final int attrIndexSeventeenth14 = 14;
    public static final int attrIndexSeventeenth15 = 15;
    public static final int attrIndexSeventeenth16 = 16;
    /**
     * The numbering jumps from 16 to 19, and this constant picks 0x7f040377.
     */
    public static final int attrIndexSeventeenth19 = 19;
    public static final int attrIndexSeventeenth20 = 20;
    /**
     * Three entries, each named. Two of its IDs also appear in the seventh array at different
     * positions.
     */
    public static final int[] attrsGroupEighteenth = {
            0x7f0400a9, 0x7f040345, 0x7f040358
    };
    public static final int attrIndexEighteenth0 = 0;
    public static final int attrIndexEighteenth1 = 1;
    public static final int attrIndexEighteenth2 = 2;
    /**
     * Ten entries. Constants cover positions 1 to 4 and 6 to 9; position 0 (0x0101020d) and
     * position 5 (0x7f0402d6) are unnamed.
     */
    public static final int[] attrsGroupNineteenth = {
            0x0101020d, 0x7f04012b, 0x7f04012c, 0x7f04012d,
            0x7f04012e, 0x7f0402d6, 0x7f040313, 0x7f040437,
            0x7f040438, 0x7f040439
    };
    public static final int attrIndexNineteenth1 = 1;
    public static final int attrIndexNineteenth2 = 2;
    public static final int attrIndexNineteenth3 = 3;
    public static final int attrIndexNineteenth4 = 4;
    public static final int attrIndexNineteenth6 = 6;
    public static final int attrIndexNineteenth7 = 7;
    public static final int attrIndexNineteenth8 = 8;
    public static final int attrIndexNineteenth9 = 9;
    /**
     * Ten entries, and the constants 0 to 9 name every one of them.
     */
    public static final int[] attrsGroupTwentieth = {
            0x010101b7, 0x010101b8, 0x010101b9, 0x010101ba,
            0x7f040208, 0x7f040211, 0x7f040212, 0x7f040219,
            0x7f04021a, 0x7f04021e
    };
    public static final int attrIndexTwentieth0 = 0;
    public static final int attrIndexTwentieth1 = 1;
    public static final int attrIndexTwentieth2 = 2;
    public static final int attrIndexTwentieth3 = 3;
    public static final int attrIndexTwentieth4 = 4;
    public static final int attrIndexTwentieth5 = 5;
    public static final int attrIndexTwentieth6 = 6;
    public static final int attrIndexTwentieth7 = 7;
    public static final int attrIndexTwentieth8 = 8;
    public static final int attrIndexTwentieth9 = 9;
    /**
     * Twelve entries. Constants cover positions 0 to 6, 10 and 11; positions 7 to 9 are unnamed.
     */
    public static final int[] attrsGroupTwentyFirst = {
            0x010101e5, 0x7f0400a1, 0x7f0400ab, 0x7f0400ad,
            0x7f0400ae, 0x7f0400af, 0x7f040325, 0x7f040347,
            0x7f04034a, 0x7f04036f, 0x7f040377, 0x7f040378
    };
    public static final int attrIndexTwentyFirst0 = 0;
    public static final int attrIndexTwentyFirst1 = 1;
    public static final int attrIndexTwentyFirst2 = 2;
    public static final int attrIndexTwentyFirst3 = 3;
    public static final int attrIndexTwentyFirst4 = 4;
    public static final int attrIndexTwentyFirst5 = 5;
    public static final int attrIndexTwentyFirst6 = 6;
    /**
     * The numbering jumps from 6 to 10, and this constant picks 0x7f040377.
     */
    public static final int attrIndexTwentyFirst10 = 10;
    public static final int attrIndexTwentyFirst11 = 11;
    /**
     * Its contents equal those of attrsGroupTwentyThird, but the two are separate array objects.
     * Comparing them with == gives false, while Arrays.equals gives true, and editing one literal
     * leaves the other unchanged.
     */
    public static final int[] attrsGroupTwentySecond = {
            0x7f040095, 0x7f040419
    };
    public static final int attrIndexTwentySecond0 = 0;
    public static final int attrIndexTwentySecond1 = 1;
    /**
     * Positions 0 and 1 here yield the same IDs as the matching constants of the twenty-second
     * array.
     */
    public static final int[] attrsGroupTwentyThird = {
            0x7f040095, 0x7f040419
    };
    public static final int attrIndexTwentyThird0 = 0;
    public static final int attrIndexTwentyThird1 = 1;
    /**
     * Holds only 0x7f040347 and 0x7f04034a, at positions 0 and 1. Elsewhere they sit at 11 and 12
     * in the fourth array, 37 and 38 in the sixth, and 53 and 54 in the thirty-fifth.
     */
    public static final int[] attrsGroupTwentyFourth = {
            0x7f040347, 0x7f04034a
    };
    public static final int attrIndexTwentyFourth0 = 0;
    public static final int attrIndexTwentyFourth1 = 1;
    /**
     * This array and the twenty-sixth differ only at position 0, so index 1 or 2 picks the same ID
     * in both.
     */
    public static final int[] attrsGroupTwentyFifth = {
            0x010104b6, 0x0101057f, 0x7f04026e
    };
    public static final int attrIndexTwentyFifth0 = 0;
    public static final int attrIndexTwentyFifth1 = 1;
    public static final int attrIndexTwentyFifth2 = 2;
    public static final int[] attrsGroupTwentySixth = {
            0x01010034, 0x0101057f, 0x7f04026e
    };
    public static final int attrIndexTwentySixth0 = 0;
    public static final int attrIndexTwentySixth1 = 1;
    public static final int attrIndexTwentySixth2 = 2;
    /**
     * A single entry, read at position 0.
     */
    public static final int[] attrsGroupTwentySeventh = {
            0x7f0402d2
    };
    public static final int attrIndexTwentySeventh0 = 0;
    /**
     * A single entry. 0x7f04029d also appears at position 1 of the tenth array.
     */
    public static final int[] attrsGroupTwentyEighth = {
            0x7f04029d
    };
    public static final int attrIndexTwentyEighth0 = 0;
    /**
     * A single entry, read at position 0.
     */
    public static final int[] attrsGroupTwentyNinth = {
            0x7f040073
    };
    public static final int attrIndexTwentyNinth0 = 0;
    /**
     * Ten entries, and the constants 0 to 9 name every one of them.
     */
    public static final int[] attrsGroupThirtieth = {
            0x7f04010e, 0x7f04010f, 0x7f040110, 0x7f040111,
            0x7f040112, 0x7f040114, 0x7f040115, 0x7f040116,
            0x7f040117, 0x7f040118
    };
    public static final int attrIndexThirtieth0 = 0;
    public static final int attrIndexThirtieth1 = 1;
    public static final int attrIndexThirtieth2 = 2;
    public static final int attrIndexThirtieth3 = 3;
    public static final int attrIndexThirtieth4 = 4;
    public static final int attrIndexThirtieth5 = 5;
    public static final int attrIndexThirtieth6 = 6;
    public static final int attrIndexThirtieth7 = 7;
    public static final int attrIndexThirtieth8 = 8;
    public static final int attrIndexThirtieth9 = 9;
    /**
     * Eight entries, each with its own constant.
     */
    public static final int[] attrsGroupThirtyFirst = {
            0x0101011f, 0x7f040034, 0x7f04004c, 0x7f040060,
            0x7f040063, 0x7f040064, 0x7f04016c, 0x7f0402a3
    };
    public static final int attrIndexThirtyFirst0 = 0;
    public static final int attrIndexThirtyFirst1 = 1;
    public static final int attrIndexThirtyFirst2 = 2;
    public static final int attrIndexThirtyFirst3 = 3;
    public static final int attrIndexThirtyFirst4 = 4;
    public static final int attrIndexThirtyFirst5 = 5;
    public static final int attrIndexThirtyFirst6 = 6;
    public static final int attrIndexThirtyFirst7 = 7;
    /**
     * Twenty-six entries, each with a constant from 0 to 25. The IDs are not contiguous, because
     * 0x7f04039b and 0x7f0403a0 are absent, so a position cannot be worked out from an ID's
     * distance to the first one.
     */
    public static final int[] attrsGroupThirtySecond = {
            0x7f040388, 0x7f040389, 0x7f04038a, 0x7f04038b,
            0x7f04038c, 0x7f04038d, 0x7f04038e, 0x7f04038f,
            0x7f040390, 0x7f040391, 0x7f040392, 0x7f040393,
            0x7f040394, 0x7f040395, 0x7f040396, 0x7f040397,
            0x7f040398, 0x7f040399, 0x7f04039a, 0x7f04039c,
            0x7f04039d, 0x7f04039e, 0x7f04039f, 0x7f0403a1,
            0x7f0403a2, 0x7f0403a3
    };
    public static final int attrIndexThirtySecond0 = 0;
    public static final int attrIndexThirtySecond1 = 1;
    public static final int attrIndexThirtySecond2 = 2;
    public static final int attrIndexThirtySecond3 = 3;
    public static final int attrIndexThirtySecond4 = 4;
    public static final int attrIndexThirtySecond5 = 5;
    public static final int attrIndexThirtySecond6 = 6;
    public static final int attrIndexThirtySecond7 = 7;
    public static final int attrIndexThirtySecond8 = 8;
    public static final int attrIndexThirtySecond9 = 9;
    public static final int attrIndexThirtySecond10 = 10;
    public static final int attrIndexThirtySecond11 = 11;
    public static final int attrIndexThirtySecond12 = 12;
    public static final int attrIndexThirtySecond13 = 13;
    public static final int attrIndexThirtySecond14 = 14;
    public static final int attrIndexThirtySecond15 = 15;
    public static final int attrIndexThirtySecond16 = 16;
    public static final int attrIndexThirtySecond17 = 17;
    public static final int attrIndexThirtySecond18 = 18;
    /**
     * Worked example: position 19 holds 0x7f04039c, not 0x7f04039b, because that value is skipped
     * after 0x7f04039a at position 18.
     */
    public static final int attrIndexThirtySecond19 = 19;
    public static final int attrIndexThirtySecond20 = 20;
    public static final int attrIndexThirtySecond21 = 21;
    public static final int attrIndexThirtySecond22 = 22;
    public static final int attrIndexThirtySecond23 = 23;
    public static final int attrIndexThirtySecond24 = 24;
    public static final int attrIndexThirtySecond25 = 25;
    /**
     * Sixteen entries. Constants cover positions 0 to 10, 12 and 14; positions 11, 13 and 15 are
     * unnamed.
     */
    public static final int[] attrsGroupThirtyThird = {
            0x01010095, 0x01010096, 0x01010097, 0x01010098,
            0x0101009a, 0x0101009b, 0x01010161, 0x01010162,
            0x01010163, 0x01010164, 0x010103ac, 0x01010585,
            0x7f0401c2, 0x7f0401ca, 0x7f0403a8, 0x7f0403c5
    };
    public static final int attrIndexThirtyThird0 = 0;
    public static final int attrIndexThirtyThird1 = 1;
    public static final int attrIndexThirtyThird2 = 2;
    public static final int attrIndexThirtyThird3 = 3;
    public static final int attrIndexThirtyThird4 = 4;
    public static final int attrIndexThirtyThird5 = 5;
    public static final int attrIndexThirtyThird6 = 6;
    public static final int attrIndexThirtyThird7 = 7;
    public static final int attrIndexThirtyThird8 = 8;
    public static final int attrIndexThirtyThird9 = 9;
    public static final int attrIndexThirtyThird10 = 10;
    /**
     * The numbering jumps from 10 to 12, and this constant picks 0x7f0401c2.
     */
    public static final int attrIndexThirtyThird12 = 12;
    /**
     * attrIndexThirtyThird14 picks 0x7f0403a8. The last entry, 0x7f0403c5 at position 15, has no
     * constant.
     */
    public static final int attrIndexThirtyThird14 = 14;
    /**
     * A single entry, read at position 0.
     */
    public static final int[] attrsGroupThirtyFourth = {
            0x7f0403c3
    };
    public static final int attrIndexThirtyFourth0 = 0;
    /**
     * Sixty-three entries at positions 0 to 62; every position has a constant except 53 and 54.
     */
    public static final int[] attrsGroupThirtyFifth = {
            0x0101000e, 0x0101009a, 0x01010150, 0x7f04007d,
            0x7f04007e, 0x7f04007f, 0x7f040080, 0x7f040081,
            0x7f040082, 0x7f040083, 0x7f040084, 0x7f040085,
            0x7f040086, 0x7f040087, 0x7f040119, 0x7f04011a,
            0x7f04011b, 0x7f04011c, 0x7f04011d, 0x7f04011e,
            0x7f04016f, 0x7f040170, 0x7f040171, 0x7f040172,
            0x7f040173, 0x7f040174, 0x7f040178, 0x7f040179,
            0x7f04017a, 0x7f04017b, 0x7f04017c, 0x7f04017d,
            0x7f04017e, 0x7f040181, 0x7f0401df, 0x7f0401e0,
            0x7f0401e1, 0x7f0401e2, 0x7f0401e7, 0x7f0401e8,
            0x7f0401e9, 0x7f0401ea, 0x7f0402ed, 0x7f0402ee,
            0x7f0402ef, 0x7f0402f0, 0x7f0402f1, 0x7f0402fa,
            0x7f0402fb, 0x7f0402fc, 0x7f040302, 0x7f040303,
            0x7f040304, 0x7f040347, 0x7f04034a, 0x7f040367,
            0x7f040368, 0x7f040369, 0x7f04036a, 0x7f04036b,
            0x7f04037f, 0x7f040380, 0x7f040381
    };
    public static final int attrIndexThirtyFifth0 = 0;
    public static final int attrIndexThirtyFifth1 = 1;
    public static final int attrIndexThirtyFifth2 = 2;
    public static final int attrIndexThirtyFifth3 = 3;
    public static final int attrIndexThirtyFifth4 = 4;
    public static final int attrIndexThirtyFifth5 = 5;
    public static final int attrIndexThirtyFifth6 = 6;
    public static final int attrIndexThirtyFifth7 = 7;
    public static final int attrIndexThirtyFifth8 = 8;
    public static final int attrIndexThirtyFifth9 = 9;
    public static final int attrIndexThirtyFifth10 = 10;
    public static final int attrIndexThirtyFifth11 = 11;
    public static final int attrIndexThirtyFifth12 = 12;
    public static final int attrIndexThirtyFifth13 = 13;
    public static final int attrIndexThirtyFifth14 = 14;
    public static final int attrIndexThirtyFifth15 = 15;
    public static final int attrIndexThirtyFifth16 = 16;
    public static final int attrIndexThirtyFifth17 = 17;
    public static final int attrIndexThirtyFifth18 = 18;
    public static final int attrIndexThirtyFifth19 = 19;
    public static final int attrIndexThirtyFifth20 = 20;
    public static final int attrIndexThirtyFifth21 = 21;
    public static final int attrIndexThirtyFifth22 = 22;
    public static final int attrIndexThirtyFifth23 = 23;
    public static final int attrIndexThirtyFifth24 = 24;
    public static final int attrIndexThirtyFifth25 = 25;
    public static final int attrIndexThirtyFifth26 = 26;
    public static final int attrIndexThirtyFifth27 = 27;
    public static final int attrIndexThirtyFifth28 = 28;
    public static final int attrIndexThirtyFifth29 = 29;
    public static final int attrIndexThirtyFifth30 = 30;
    public static final int attrIndexThirtyFifth31 = 31;
    public static final int attrIndexThirtyFifth32 = 32;
    public static final int attrIndexThirtyFifth33 = 33;
    public static final int attrIndexThirtyFifth34 = 34;
    public static final int attrIndexThirtyFifth35 = 35;
    public static final int attrIndexThirtyFifth36 = 36;
    public static final int attrIndexThirtyFifth37 = 37;
    public static final int attrIndexThirtyFifth38 = 38;
    public static final int attrIndexThirtyFifth39 = 39;
    public static final int attrIndexThirtyFifth40 = 40;
    public static final int attrIndexThirtyFifth41 = 41;
    public static final int attrIndexThirtyFifth42 = 42;
    public static final int attrIndexThirtyFifth43 = 43;
    public static final int attrIndexThirtyFifth44 = 44;
    public static final int attrIndexThirtyFifth45 = 45;
    public static final int attrIndexThirtyFifth46 = 46;
    public static final int attrIndexThirtyFifth47 = 47;
    public static final int attrIndexThirtyFifth48 = 48;
    public static final int attrIndexThirtyFifth49 = 49;
    public static final int attrIndexThirtyFifth50 = 50;
    public static final int attrIndexThirtyFifth51 = 51;
    /**
     * attrIndexThirtyFifth52 picks 0x7f040304, the last entry before 0x7f040347 and 0x7f04034a.
     */
    public static final int attrIndexThirtyFifth52 = 52;
    /**
     * The numbering jumps from 52 to 55, because positions 53 and 54 have no constant here; this
     * constant picks 0x7f040367.
     */
    public static final int attrIndexThirtyFifth55 = 55;
    public static final int attrIndexThirtyFifth56 = 56;
    public static final int attrIndexThirtyFifth57 = 57;
    public static final int attrIndexThirtyFifth58 = 58;
    public static final int attrIndexThirtyFifth59 = 59;
    public static final int attrIndexThirtyFifth60 = 60;
    public static final int attrIndexThirtyFifth61 = 61;
    /**
     * Picks 0x7f040381, the final entry of this array.
     */
    public static final int attrIndexThirtyFifth62 = 62;
    /**
     * Three entries, each with its own constant. Its first ID, 0x01010034, is also at position 0
     * of the sixth and twenty-sixth arrays.
     */
    public static final int[] attrsGroupThirtySixth = {
            0x01010034, 0x7f040175, 0x7f040176
    };
    public static final int attrIndexThirtySixth0 = 0;
    public static final int attrIndexThirtySixth1 = 1;
    public static final int attrIndexThirtySixth2 = 2;
}
