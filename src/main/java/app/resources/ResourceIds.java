/*
 * Maps named attribute sets to their positions: each int array styleableN lists attribute id
 * values in a fixed order, and each int constant styleableNIndexK gives position K inside
 * styleableN, so styleableN[styleableNIndexK] yields one particular value. There are no methods
 * and no mutable fields beyond the array contents. Every field is public, static and final and
 * gets its value straight from a literal. The constants only make sense together with the order of
 * their own array. Reordering or inserting an entry moves every later value to a new index, so the
 * constants after it would have to change too.
 */
package app.resources;

/**
 * Styleable attribute sets, each followed by the position of an attribute
 * within that set ({@code styleableNIndexK} is the index of the K-th attribute of {@code styleableN}).
 */
public final class ResourceIds {
   /**
    * Each index constant's value is the same as the K in its name; here styleable29[3] is
    * 16842923, the fourth entry counting from zero. A static final int set from a literal is a
    * compile-time constant, so javac copies the number into every class that reads it. Changing it
    * here therefore reaches those classes only when they are recompiled.
    */
   public static final int styleable29Index3 = 3;
   /**
    * styleable77 has ten entries, positions 0 to 9, and each position has a constant in this
    * class; index 7 selects 2130969338. Constants for one array are spread through the list rather
    * than grouped. Declaration order has no effect, because every value is a literal and none
    * depends on another field.
    */
   public static final int styleable77Index7 = 7;
   /**
    * styleable99 has fourteen entries, and constants exist for each position 0 to 13; index 2
    * selects 2130969316.
    */
   public static final int styleable99Index2 = 2;
   /**
    * Index 9 is the last position of the ten-entry styleable118 and selects 2130969815. Any index
    * of 10 or more used on styleable118 would throw ArrayIndexOutOfBoundsException.
    */
   public static final int styleable118Index9 = 9;
   /**
    * styleable128 has sixteen entries, but constants here cover only positions 0 to 10, 12 and 14.
    * Index 14 selects 2130969984.
    */
   public static final int styleable128Index14 = 14;
   /**
    * styleable130 entries 46 to 50 are the run 2130969664 to 2130969668, so index 48 lands on
    * 2130969666.
    */
   public static final int styleable130Index48 = 48;
   public static final int styleable29Index4 = 4;
   public static final int styleable77Index8 = 8;
   public static final int styleable99Index3 = 3;
   public static final int styleable130Index49 = 49;
   public static final int styleable29Index5 = 5;
   public static final int styleable77Index9 = 9;
   public static final int styleable99Index4 = 4;
   /**
    * styleable129 holds a single value, so 0 is its only valid index and selects 2130970034.
    */
   public static final int styleable129Index0 = 0;
   public static final int styleable130Index50 = 50;
   public static final int styleable29Index6 = 6;
   public static final int styleable99Index5 = 5;
   public static final int styleable130Index51 = 51;
   public static final int styleable29Index7 = 7;
   /**
    * styleable73 has six entries with constants 0 to 5; index 0 selects 16843296, a value that
    * also appears at position 2 of styleable113.
    */
   public static final int styleable73Index0 = 0;
   public static final int styleable99Index6 = 6;
   /**
    * Index 0 of styleable130 selects 16842766. The same value is also the first entry of
    * styleable49 and styleable89, but shared values usually sit at different positions in
    * different arrays.
    */
   public static final int styleable130Index0 = 0;
   public static final int styleable130Index52 = 52;
   /**
    * styleable20 has twelve entries, and each of positions 0 to 11 has a constant; index 0 selects
    * 2130968702.
    */
   public static final int styleable20Index0 = 0;
   public static final int styleable29Index8 = 8;
   public static final int styleable73Index1 = 1;
   /**
    * styleable79 has eleven entries. Constants here cover positions 0 to 4 and 6 to 10. Index 0
    * selects 16843015, which is also the first entry of styleable37.
    */
   public static final int styleable79Index0 = 0;
   public static final int styleable99Index7 = 7;
   public static final int styleable130Index1 = 1;
   public static final int styleable130Index53 = 53;
   public static final int styleable20Index1 = 1;
   public static final int styleable29Index9 = 9;
   public static final int styleable73Index2 = 2;
   public static final int styleable79Index1 = 1;
   public static final int styleable99Index8 = 8;
   public static final int styleable130Index2 = 2;
   public static final int styleable130Index54 = 54;
   public static final int styleable20Index2 = 2;
   /**
    * Index 10 of styleable29 selects 2130968870. The values around it skip numbers (2130968865
    * then 2130968869), so position cannot be worked out from the value by subtraction.
    */
   public static final int styleable29Index10 = 10;
   public static final int styleable73Index3 = 3;
   public static final int styleable79Index2 = 2;
   public static final int styleable99Index9 = 9;
   public static final int styleable130Index3 = 3;
   public static final int styleable130Index55 = 55;
   public static final int styleable20Index3 = 3;
   public static final int styleable29Index11 = 11;
   public static final int styleable73Index4 = 4;
   public static final int styleable79Index3 = 3;
   public static final int styleable99Index10 = 10;
   public static final int styleable130Index4 = 4;
   public static final int styleable130Index56 = 56;
   public static final int styleable20Index4 = 4;
   public static final int styleable29Index12 = 12;
   public static final int styleable73Index5 = 5;
   public static final int styleable79Index4 = 4;
   public static final int styleable99Index11 = 11;
   /**
    * styleable126 has three entries, positions 0 to 2; index 0 selects 16842754, which is also the
    * first entry of styleable90.
    */
   public static final int styleable126Index0 = 0;
   public static final int styleable130Index5 = 5;
   /**
    * Index 59 of styleable130 selects 2130969897. The two entries before it, positions 57 and 58,
    * are 2130969807 and 2130969815, and they are not given constants in this class.
    */
   public static final int styleable130Index59 = 59;
   public static final int styleable20Index5 = 5;
   public static final int styleable29Index13 = 13;
   /**
    * styleable48 is {2130968724, 2130968725}, and index 0 selects 2130968724. styleable50 holds
    * that same value alone at its own index 0, so both constants are 0, yet each belongs only to
    * its own array.
    */
   public static final int styleable48Index0 = 0;
   public static final int styleable79Index6 = 6;
   public static final int styleable99Index12 = 12;
   public static final int styleable126Index1 = 1;
   public static final int styleable130Index6 = 6;
   public static final int styleable130Index60 = 60;
   public static final int styleable20Index6 = 6;
   public static final int styleable29Index14 = 14;
   public static final int styleable48Index1 = 1;
   /**
    * styleable74 has twenty-two entries. Constants here cover positions 0 to 16 and 19 to 21.
    * Index 0 selects 16842964.
    */
   public static final int styleable74Index0 = 0;
   public static final int styleable79Index7 = 7;
   public static final int styleable99Index13 = 13;
   public static final int styleable126Index2 = 2;
   public static final int styleable130Index7 = 7;
   public static final int styleable130Index61 = 61;
   public static final int styleable20Index7 = 7;
   public static final int styleable29Index15 = 15;
   public static final int styleable74Index1 = 1;
   public static final int styleable79Index8 = 8;
   public static final int styleable130Index8 = 8;
   public static final int styleable130Index62 = 62;
   public static final int styleable20Index8 = 8;
   public static final int styleable29Index16 = 16;
   /**
    * styleable49 has seventeen entries. Constants cover positions 0 to 12, 15 and 16. Index 0
    * selects 16842766.
    */
   public static final int styleable49Index0 = 0;
   public static final int styleable74Index2 = 2;
   public static final int styleable79Index9 = 9;
   /**
    * styleable127 has twenty-six entries, and each of positions 0 to 25 has a constant; index 0
    * selects 2130969945.
    */
   public static final int styleable127Index0 = 0;
   public static final int styleable130Index9 = 9;
   public static final int styleable130Index63 = 63;
   public static final int styleable20Index9 = 9;
   public static final int styleable29Index17 = 17;
   public static final int styleable49Index1 = 1;
   public static final int styleable74Index3 = 3;
   public static final int styleable79Index10 = 10;
   public static final int styleable127Index1 = 1;
   public static final int styleable130Index10 = 10;
   public static final int styleable130Index64 = 64;
   public static final int styleable20Index10 = 10;
   public static final int styleable29Index18 = 18;
   public static final int styleable49Index2 = 2;
   public static final int styleable74Index4 = 4;
   public static final int styleable127Index2 = 2;
   public static final int styleable130Index11 = 11;
   public static final int styleable130Index65 = 65;
   public static final int styleable20Index11 = 11;
   public static final int styleable29Index19 = 19;
   public static final int styleable49Index3 = 3;
   public static final int styleable74Index5 = 5;
   public static final int styleable127Index3 = 3;
   public static final int styleable130Index12 = 12;
   public static final int styleable130Index66 = 66;
   public static final int styleable29Index20 = 20;
   public static final int styleable49Index4 = 4;
   public static final int styleable74Index6 = 6;
   public static final int styleable127Index4 = 4;
   public static final int styleable130Index13 = 13;
   public static final int styleable29Index21 = 21;
   public static final int styleable49Index5 = 5;
   public static final int styleable74Index7 = 7;
   /**
    * styleable82 is {2130968775, 2130970133}. The second value is index 1 here but index 10 in
    * styleable79, which shows that an index is only meaningful against the array it was written
    * for.
    */
   public static final int styleable82Index0 = 0;
   public static final int styleable127Index5 = 5;
   public static final int styleable130Index14 = 14;
   /**
    * styleable131 has three entries; index 0 selects 16842804. That value also opens styleable17,
    * styleable18, styleable29, styleable86 and styleable133, each time at position 0.
    */
   public static final int styleable131Index0 = 0;
   public static final int styleable29Index22 = 22;
   public static final int styleable49Index6 = 6;
   public static final int styleable74Index8 = 8;
   public static final int styleable82Index1 = 1;
   public static final int styleable127Index6 = 6;
   public static final int styleable130Index15 = 15;
   public static final int styleable131Index1 = 1;
   /**
    * styleable23 is {16843072, 2130969320}, so index 0 selects 16843072 and index 1 selects
    * 2130969320.
    */
   public static final int styleable23Index0 = 0;
   public static final int styleable29Index23 = 23;
   public static final int styleable49Index7 = 7;
   public static final int styleable74Index9 = 9;
   /**
    * styleable107 holds only 2130969537, so 0 is its sole valid index. The same value sits at
    * position 1 of styleable33.
    */
   public static final int styleable107Index0 = 0;
   public static final int styleable127Index7 = 7;
   public static final int styleable130Index16 = 16;
   public static final int styleable131Index2 = 2;
   public static final int styleable23Index1 = 1;
   public static final int styleable29Index24 = 24;
   public static final int styleable49Index8 = 8;
   public static final int styleable74Index10 = 10;
   /**
    * styleable83 is exactly {2130969807, 2130969815}, and index 0 selects the first. That pair
    * also appears side by side at positions 20 and 21 of styleable24, 37 and 38 of styleable29, 17
    * and 18 of styleable74, and 57 and 58 of styleable130.
    */
   public static final int styleable83Index0 = 0;
   public static final int styleable127Index8 = 8;
   public static final int styleable130Index17 = 17;
   public static final int styleable29Index25 = 25;
   public static final int styleable49Index9 = 9;
   public static final int styleable74Index11 = 11;
   public static final int styleable83Index1 = 1;
   public static final int styleable127Index9 = 9;
   public static final int styleable130Index18 = 18;
   /**
    * styleable24 has twenty-two entries, and constants here cover positions 0 to 19; index 0
    * selects 16843039.
    */
   public static final int styleable24Index0 = 0;
   public static final int styleable29Index26 = 26;
   public static final int styleable49Index10 = 10;
   public static final int styleable74Index12 = 12;
   public static final int styleable127Index10 = 10;
   public static final int styleable130Index19 = 19;
   public static final int styleable24Index1 = 1;
   public static final int styleable29Index27 = 27;
   public static final int styleable49Index11 = 11;
   public static final int styleable74Index13 = 13;
   public static final int styleable127Index11 = 11;
   public static final int styleable130Index20 = 20;
   public static final int styleable24Index2 = 2;
   public static final int styleable29Index28 = 28;
   public static final int styleable49Index12 = 12;
   public static final int styleable74Index14 = 14;
   /**
    * styleable85 and styleable86 differ only at index 0: 16843958 here against 16842804 there.
    * Positions 1 and 2 of both hold 16844159 and 2130969463.
    */
   public static final int styleable85Index0 = 0;
   public static final int styleable127Index12 = 12;
   public static final int styleable130Index21 = 21;
   public static final int styleable24Index3 = 3;
   public static final int styleable29Index29 = 29;
   public static final int styleable49Index15 = 15;
   public static final int styleable74Index15 = 15;
   public static final int styleable85Index1 = 1;
   /**
    * styleable112 holds the single value 2130968731, reached only through index 0.
    */
   public static final int styleable112Index0 = 0;
   public static final int styleable127Index13 = 13;
   public static final int styleable130Index22 = 22;
   public static final int styleable24Index4 = 4;
   public static final int styleable29Index30 = 30;
   public static final int styleable49Index16 = 16;
   public static final int styleable74Index16 = 16;
   public static final int styleable85Index2 = 2;
   public static final int styleable127Index14 = 14;
   public static final int styleable130Index23 = 23;
   public static final int styleable24Index5 = 5;
   public static final int styleable29Index31 = 31;
   /**
    * Index 19 of styleable74 selects 2130969914. Positions 17 and 18 hold the 2130969807 and
    * 2130969815 pair.
    */
   public static final int styleable74Index19 = 19;
   public static final int styleable127Index15 = 15;
   public static final int styleable130Index24 = 24;
   public static final int styleable24Index6 = 6;
   public static final int styleable29Index32 = 32;
   /**
    * styleable50 holds one value, 2130968724, which is also styleable48[0].
    */
   public static final int styleable50Index0 = 0;
   public static final int styleable74Index20 = 20;
   /**
    * Index 0 of styleable86 selects 16842804, the value that tells styleable86 apart from
    * styleable85.
    */
   public static final int styleable86Index0 = 0;
   /**
    * styleable114 has ten entries, positions 0 to 9. Positions are not offsets from the first
    * value: 2130969010 plus 5 is 2130969015, but styleable114[5] is 2130969016, because the array
    * leaves out 2130969015.
    */
   public static final int styleable114Index0 = 0;
   public static final int styleable127Index16 = 16;
   public static final int styleable130Index25 = 25;
   public static final int styleable24Index7 = 7;
   public static final int styleable29Index33 = 33;
   public static final int styleable74Index21 = 21;
   public static final int styleable86Index1 = 1;
   public static final int styleable114Index1 = 1;
   public static final int styleable127Index17 = 17;
   public static final int styleable130Index26 = 26;
   public static final int styleable24Index8 = 8;
   public static final int styleable29Index34 = 34;
   public static final int styleable86Index2 = 2;
   public static final int styleable114Index2 = 2;
   public static final int styleable127Index18 = 18;
   public static final int styleable130Index27 = 27;
   public static final int styleable24Index9 = 9;
   public static final int styleable29Index35 = 35;
   /**
    * styleable75 is {2130968862, 2130969804, 2130969870}; index 0 selects 2130968862. The other
    * two values also appear in styleable30, at positions 4 and 6.
    */
   public static final int styleable75Index0 = 0;
   public static final int styleable114Index3 = 3;
   public static final int styleable127Index19 = 19;
   public static final int styleable130Index28 = 28;
   public static final int styleable24Index10 = 10;
   public static final int styleable29Index36 = 36;
   public static final int styleable75Index1 = 1;
   public static final int styleable114Index4 = 4;
   public static final int styleable127Index20 = 20;
   public static final int styleable130Index29 = 29;
   public static final int styleable24Index11 = 11;
   public static final int styleable29Index37 = 37;
   /**
    * styleable54 has three entries; index 0 selects 16843017.
    */
   public static final int styleable54Index0 = 0;
   public static final int styleable75Index2 = 2;
   public static final int styleable114Index5 = 5;
   public static final int styleable127Index21 = 21;
   public static final int styleable130Index30 = 30;
   public static final int styleable24Index12 = 12;
   /**
    * Index 39 of styleable29 selects 2130969847. Position 38 holds 2130969815 and has no constant
    * in this class.
    */
   public static final int styleable29Index39 = 39;
   public static final int styleable54Index1 = 1;
   public static final int styleable114Index6 = 6;
   public static final int styleable127Index22 = 22;
   public static final int styleable130Index31 = 31;
   public static final int styleable24Index13 = 13;
   public static final int styleable29Index40 = 40;
   public static final int styleable54Index2 = 2;
   /**
    * styleable76 has ten entries. Constants here cover positions 1 to 4 and 6 to 9, so index 1
    * selects 2130969044 and index 9 selects the last value, 2130970182.
    */
   public static final int styleable76Index1 = 1;
   public static final int styleable114Index7 = 7;
   public static final int styleable127Index23 = 23;
   public static final int styleable130Index32 = 32;
   /**
    * styleable11 has eight entries, and each of positions 0 to 7 has a constant; index 0 selects
    * 16842964.
    */
   public static final int styleable11Index0 = 0;
   public static final int styleable24Index14 = 14;
   public static final int styleable29Index41 = 41;
   public static final int styleable76Index2 = 2;
   public static final int styleable114Index8 = 8;
   public static final int styleable127Index24 = 24;
   public static final int styleable130Index33 = 33;
   public static final int styleable11Index1 = 1;
   public static final int styleable24Index15 = 15;
   public static final int styleable76Index3 = 3;
   public static final int styleable114Index9 = 9;
   public static final int styleable127Index25 = 25;
   public static final int styleable130Index34 = 34;
   public static final int styleable11Index2 = 2;
   public static final int styleable24Index16 = 16;
   public static final int styleable76Index4 = 4;
   public static final int styleable130Index35 = 35;
   public static final int styleable11Index3 = 3;
   public static final int styleable24Index17 = 17;
   public static final int styleable76Index6 = 6;
   /**
    * Index 0 of styleable128 selects 16842901, the value at styleable29 position 1 as well.
    */
   public static final int styleable128Index0 = 0;
   public static final int styleable130Index36 = 36;
   public static final int styleable11Index4 = 4;
   public static final int styleable24Index18 = 18;
   /**
    * styleable32 is {2130968909, 2130968912}; index 0 selects the first.
    */
   public static final int styleable32Index0 = 0;
   public static final int styleable76Index7 = 7;
   public static final int styleable128Index1 = 1;
   public static final int styleable130Index37 = 37;
   public static final int styleable11Index5 = 5;
   public static final int styleable24Index19 = 19;
   public static final int styleable32Index1 = 1;
   public static final int styleable76Index8 = 8;
   public static final int styleable128Index2 = 2;
   public static final int styleable130Index38 = 38;
   public static final int styleable11Index6 = 6;
   public static final int styleable24Index20 = 20;
   public static final int styleable76Index9 = 9;
   /**
    * Index 0 of styleable118 selects 16843039, the same first value as styleable24 and position 4
    * of styleable29.
    */
   public static final int styleable118Index0 = 0;
   public static final int styleable128Index3 = 3;
   public static final int styleable130Index39 = 39;
   public static final int styleable11Index7 = 7;
   /**
    * styleable33 has three entries; index 0 selects 2130968910.
    */
   public static final int styleable33Index0 = 0;
   /**
    * styleable98 has five entries, positions 0 to 4; index 0 selects 16843093.
    */
   public static final int styleable98Index0 = 0;
   public static final int styleable118Index1 = 1;
   public static final int styleable128Index4 = 4;
   public static final int styleable130Index40 = 40;
   public static final int styleable33Index1 = 1;
   /**
    * styleable77 begins with 16843191 to 16843194, the same four values found at positions 1 to 4
    * of styleable74. The same attribute is therefore index 0 here but index 1 there.
    */
   public static final int styleable77Index0 = 0;
   public static final int styleable98Index1 = 1;
   public static final int styleable118Index2 = 2;
   public static final int styleable128Index5 = 5;
   public static final int styleable130Index41 = 41;
   public static final int styleable33Index2 = 2;
   public static final int styleable77Index1 = 1;
   public static final int styleable98Index2 = 2;
   public static final int styleable118Index3 = 3;
   public static final int styleable128Index6 = 6;
   public static final int styleable130Index42 = 42;
   /**
    * styleable13 holds the consecutive values 2130969454, 2130969455 and 2130969456 at positions
    * 0, 1 and 2.
    */
   public static final int styleable13Index0 = 0;
   public static final int styleable77Index2 = 2;
   public static final int styleable98Index3 = 3;
   public static final int styleable118Index4 = 4;
   public static final int styleable128Index7 = 7;
   public static final int styleable130Index43 = 43;
   public static final int styleable13Index1 = 1;
   public static final int styleable77Index3 = 3;
   public static final int styleable98Index4 = 4;
   public static final int styleable118Index5 = 5;
   public static final int styleable128Index8 = 8;
   public static final int styleable130Index44 = 44;
   public static final int styleable13Index2 = 2;
   /**
    * Index 0 of styleable29 selects 16842804.
    */
   public static final int styleable29Index0 = 0;
   public static final int styleable77Index4 = 4;
   public static final int styleable118Index6 = 6;
   public static final int styleable128Index9 = 9;
   public static final int styleable130Index45 = 45;
   public static final int styleable29Index1 = 1;
   public static final int styleable77Index5 = 5;
   /**
    * Index 0 of styleable99 selects 2130968710, and index 1 selects 2130969117.
    */
   public static final int styleable99Index0 = 0;
   public static final int styleable118Index7 = 7;
   public static final int styleable128Index10 = 10;
   public static final int styleable130Index46 = 46;
   public static final int styleable29Index2 = 2;
   public static final int styleable77Index6 = 6;
   public static final int styleable99Index1 = 1;
   public static final int styleable118Index8 = 8;
   /**
    * Index 12 of styleable128 selects 2130969231.
    */
   public static final int styleable128Index12 = 12;
   public static final int styleable130Index47 = 47;
   /**
    * Array fields are not compile-time constants. Reading any of them makes the JVM initialize
    * ResourceIds, which builds every array in declaration order, whereas reading an int constant
    * above does not. styleable1 has twenty-nine entries.
    */
   public static final int[] styleable1 = new int[]{2130968701, 2130968708, 2130968709, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130969039, 2130969069, 2130969081, 2130969117, 2130969254, 2130969261, 2130969269, 2130969270, 2130969274, 2130969296, 2130969326, 2130969482, 2130969632, 2130969707, 2130969727, 2130969728, 2130969922, 2130969926, 2130970074, 2130970088};
   /**
    * styleable2 holds only 16842931. That value is also position 0 of styleable43, styleable68 and
    * styleable101.
    */
   public static final int[] styleable2 = new int[]{16842931};
   /**
    * styleable3 holds only 16843071. styleable27 starts with that value and follows it with
    * 16843072.
    */
   public static final int[] styleable3 = new int[]{16843071};
   /**
    * emptyAttrs has length 0, so any index, including 0, throws ArrayIndexOutOfBoundsException,
    * and a loop over it runs zero times. It is a different object from otherEmptyAttrs: == between
    * the two is false, while Arrays.equals is true.
    */
   public static final int[] emptyAttrs = new int[0];
   /**
    * styleable5 shares five of its six values with styleable1, at different positions. For
    * example, 2130969254 is index 3 here but index 13 in styleable1, and 2130970088 is index 5
    * here but index 28 there.
    */
   public static final int[] styleable5 = new int[]{2130968701, 2130968708, 2130968920, 2130969254, 2130969926, 2130970088};
   public static final int[] styleable6 = new int[]{2130969159, 2130969302};
   public static final int[] styleable7 = new int[]{16842994, 2130968768, 2130968771, 2130969471, 2130969472, 2130969628, 2130969851, 2130969867};
   /**
    * styleable8 and styleable121 hold the same six values in the same order but are separate array
    * objects.
    */
   public static final int[] styleable8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
   public static final int[] styleable9 = new int[]{16842960, 16843161};
   /**
    * styleable10 starts with 16843161, which is also position 1 of styleable9 and the only entry
    * of styleable122.
    */
   public static final int[] styleable10 = new int[]{16843161, 16843849, 16843850, 16843851};
   public static final int[] styleable11 = new int[]{16842964, 16843919, 16844096, 2130969117, 2130969160, 2130969460, 2130969461, 2130969912};
   public static final int[] styleable12 = new int[]{2130969903, 2130969904, 2130969908, 2130969909};
   public static final int[] styleable13 = new int[]{2130969454, 2130969455, 2130969456};
   /**
    * Like emptyAttrs, this array has no entries, so it holds no position an index constant could
    * select.
    */
   public static final int[] otherEmptyAttrs = new int[0];
   public static final int[] styleable15 = new int[]{16843033, 2130969894, 2130970072, 2130970073};
   public static final int[] styleable16 = new int[]{16843074, 2130970067, 2130970068, 2130970069};
   public static final int[] styleable17 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
   public static final int[] styleable18 = new int[]{16842804, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130969096, 2130969097, 2130969098, 2130969099, 2130969101, 2130969102, 2130969103, 2130969104, 2130969123, 2130969193, 2130969231, 2130969240, 2130969355, 2130969463, 2130969984, 2130970039};
   /**
    * styleable19 opens with 16842839 and 16842926. All its remaining entries are in the 2130968578
    * to 2130970166 range.
    */
   public static final int[] styleable19 = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968615, 2130968663, 2130968664, 2130968665, 2130968666, 2130968693, 2130968740, 2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968773, 2130968774, 2130968861, 2130968872, 2130968934, 2130968935, 2130968936, 2130968942, 2130968943, 2130968944, 2130968945, 2130968964, 2130968966, 2130968977, 2130969007, 2130969058, 2130969063, 2130969064, 2130969086, 2130969091, 2130969108, 2130969109, 2130969113, 2130969114, 2130969116, 2130969269, 2130969289, 2130969467, 2130969468, 2130969469, 2130969470, 2130969473, 2130969474, 2130969475, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969481, 2130969661, 2130969662, 2130969663, 2130969706, 2130969708, 2130969736, 2130969738, 2130969739, 2130969740, 2130969792, 2130969797, 2130969799, 2130969800, 2130969882, 2130969883, 2130969941, 2130970007, 2130970009, 2130970010, 2130970011, 2130970013, 2130970014, 2130970015, 2130970016, 2130970027, 2130970028, 2130970092, 2130970093, 2130970095, 2130970096, 2130970141, 2130970157, 2130970158, 2130970159, 2130970160, 2130970161, 2130970162, 2130970163, 2130970164, 2130970165, 2130970166};
   public static final int[] styleable20 = new int[]{2130968702, 2130968712, 2130968713, 2130968715, 2130968716, 2130968717, 2130969271, 2130969272, 2130969554, 2130969639, 2130970138, 2130970139};
   public static final int[] styleable21 = new int[]{16843065, 2130969259, 2130969297, 2130969570, 2130969840, 2130969842, 2130970105, 2130970108, 2130970113};
   public static final int[] styleable22 = new int[]{2130968710, 2130969117, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969262, 2130969565, 2130969631, 2130969654, 2130969656, 2130969657, 2130969753};
   public static final int[] styleable23 = new int[]{16843072, 2130969320};
   /**
    * Worked example: styleable24Index19 is 19, and styleable24[19] is 2130969660. The two entries
    * after it, 2130969807 and 2130969815, have no constants in this class.
    */
   public static final int[] styleable24 = new int[]{16843039, 16843040, 16843840, 2130968710, 2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968732, 2130968733, 2130968734, 2130969248, 2130969506, 2130969507, 2130969508, 2130969654, 2130969656, 2130969657, 2130969660, 2130969807, 2130969815};
   public static final int[] styleable25 = new int[]{2130968673};
   public static final int[] styleable26 = new int[]{2130969735, 2130969838};
   public static final int[] styleable27 = new int[]{16843071, 16843072, 2130968837, 2130968838, 2130968839, 2130968841, 2130968842, 2130968843, 2130968998, 2130968999, 2130969001, 2130969002, 2130969004};
   public static final int[] styleable28 = new int[]{16843016, 2130968858, 2130968859, 2130968860};
   /**
    * styleable29 has forty-two entries. The largest constant, styleable29Index41, selects the last
    * value, 2130970045.
    */
   public static final int[] styleable29 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968864, 2130968865, 2130968869, 2130968870, 2130968873, 2130968874, 2130968875, 2130968877, 2130968878, 2130968879, 2130968880, 2130968881, 2130968882, 2130968883, 2130968888, 2130968889, 2130968890, 2130968892, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130969147, 2130969260, 2130969275, 2130969280, 2130969757, 2130969807, 2130969815, 2130969847, 2130970029, 2130970045};
   public static final int[] styleable30 = new int[]{2130968863, 2130968884, 2130968885, 2130968886, 2130969804, 2130969868, 2130969870};
   public static final int[] styleable31 = new int[]{2130969298, 2130969300, 2130969301};
   public static final int[] styleable32 = new int[]{2130968909, 2130968912};
   public static final int[] styleable33 = new int[]{2130968910, 2130969537, 2130969805};
   public static final int[] styleable34 = new int[]{2130968924, 2130968925, 2130968926, 2130969005, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969176, 2130969242, 2130969559, 2130969782, 2130969784, 2130969913, 2130970074, 2130970076, 2130970077, 2130970084, 2130970087, 2130970091};
   public static final int[] styleable35 = new int[]{2130969366, 2130969367};
   public static final int[] styleable36 = new int[]{16843173, 16843551, 16844359, 2130968674, 2130969351};
   public static final int[] styleable37 = new int[]{16843015, 2130968765, 2130968775, 2130968776};
   /**
    * styleable38, styleable39 and styleable41 share a long run starting near 2130969371, but the
    * runs are not identical: styleable41 leaves out 2130969389 and 2130969412. Positions inside
    * that run therefore cannot be carried from one of these arrays to another.
    */
   public static final int[] styleable38 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968678, 2130968679, 2130968721, 2130968722, 2130968723, 2130968856, 2130968987, 2130968988, 2130969095, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969250, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969421, 2130969422, 2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969437, 2130969459, 2130969622, 2130969623, 2130969669, 2130969695, 2130969704, 2130969730, 2130969731, 2130969732, 2130970116, 2130970118, 2130970120, 2130970146};
   public static final int[] styleable39 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968721, 2130968722, 2130968723, 2130968856, 2130968897, 2130968898, 2130968899, 2130968900, 2130968901, 2130968984, 2130968987, 2130968988, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969250, 2130969358, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969421, 2130969422, 2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969437, 2130969449, 2130969459};
   public static final int[] styleable40 = new int[]{2130968990, 2130969700};
   public static final int[] styleable41 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968678, 2130968679, 2130968721, 2130968722, 2130968723, 2130968856, 2130968983, 2130968987, 2130968988, 2130969056, 2130969095, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969250, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969413, 2130969414, 2130969415, 2130969416, 2130969421, 2130969422, 2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969437, 2130969459, 2130969622, 2130969623, 2130969669, 2130969695, 2130969704, 2130969732, 2130970118, 2130970120};
   public static final int[] styleable42 = new int[]{2130969350, 2130969911};
   public static final int[] styleable43 = new int[]{16842931, 2130969362, 2130969363, 2130969365, 2130969417, 2130969435, 2130969436};
   public static final int[] styleable44 = new int[]{2130968691, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969040, 2130969041, 2130969043, 2130969567};
   public static final int[] styleable45 = new int[]{2130968687, 2130968688, 2130968718, 2130968933, 2130969100, 2130969247, 2130969881, 2130970052};
   public static final int[] styleable46 = new int[]{2130969117};
   public static final int[] styleable47 = new int[]{2130968923, 2130969117, 2130969170, 2130969260, 2130969847, 2130969861};
   public static final int[] styleable48 = new int[]{2130968724, 2130968725};
   /**
    * styleable49 has seventeen entries; styleable49Index16 selects the last value, 2130970131.
    */
   public static final int[] styleable49 = new int[]{16842766, 2130968710, 2130968711, 2130968739, 2130969117, 2130969147, 2130969184, 2130969185, 2130969260, 2130969273, 2130969557, 2130969725, 2130969757, 2130969807, 2130969815, 2130969847, 2130970131};
   public static final int[] styleable50 = new int[]{2130968724};
   public static final int[] styleable51 = new int[]{2130969337, 2130969464};
   public static final int[] styleable52 = new int[]{2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238};
   public static final int[] styleable53 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969230, 2130969239, 2130969240, 2130969241, 2130970125};
   public static final int[] styleable54 = new int[]{16843017, 16843264, 2130969244};
   public static final int[] styleable55 = new int[]{16842755, 16842960, 16842961};
   public static final int[] styleable56 = new int[]{16842755, 16842961};
   public static final int[] styleable57 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
   public static final int[] styleable58 = new int[]{16843173, 16844052};
   public static final int[] styleable59 = new int[]{2130968676, 2130968736, 2130968758, 2130969006, 2130969030, 2130969290, 2130969291, 2130969292, 2130969294, 2130969652, 2130969771, 2130969772, 2130969775, 2130970149};
   public static final int[] styleable60 = new int[]{2130969506, 2130969507, 2130969508, 2130969654, 2130969656, 2130969657, 2130969660};
   public static final int[] styleable61 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969032, 2130969246, 2130969622, 2130969624, 2130970116, 2130970118, 2130970120};
   /**
    * styleable62 and styleable64 both have twenty-one entries and match for positions 0 to 15.
    * After that, styleable62 holds 2130970151 to 2130970155 while styleable64 holds 2130970150 to
    * 2130970154, so 2130970151 is index 16 here and index 17 there.
    */
   public static final int[] styleable62 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969032, 2130969246, 2130969622, 2130969624, 2130970118, 2130970120, 2130970151, 2130970152, 2130970153, 2130970154, 2130970155};
   public static final int[] styleable63 = new int[]{2130969032, 2130969095, 2130969246, 2130969348, 2130969624, 2130969669, 2130969671, 2130969672, 2130969673, 2130969674, 2130969871, 2130970118};
   public static final int[] styleable64 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969032, 2130969246, 2130969622, 2130969624, 2130970118, 2130970120, 2130970150, 2130970151, 2130970152, 2130970153, 2130970154};
   public static final int[] styleable65 = new int[]{2130969246, 2130969624, 2130969625, 2130969626, 2130969641, 2130969643, 2130969644, 2130970122, 2130970123, 2130970124, 2130970143, 2130970144, 2130970145};
   public static final int[] styleable66 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968721, 2130968722, 2130968723, 2130968856, 2130968987, 2130968988, 2130969250, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391, 2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398, 2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969421, 2130969422, 2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969437, 2130969459, 2130969556, 2130969561, 2130969569, 2130969575};
   public static final int[] styleable67 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969081, 2130969089, 2130969562, 2130969846};
   public static final int[] styleable68 = new int[]{16842931, 16842996, 16842997, 16843137};
   public static final int[] styleable69 = new int[]{2130969295, 2130969299};
   public static final int[] styleable70 = new int[]{16843436, 16843437};
   public static final int[] styleable71 = new int[]{2130968703, 2130968704, 2130968705, 2130968706};
   public static final int[] styleable72 = new int[]{2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969514};
   public static final int[] styleable73 = new int[]{16843296, 16843916, 2130969863, 2130969864, 2130969865, 2130969866};
   /**
    * styleable74 ends with 2130969914, 2130969915 and 2130970090 at positions 19, 20 and 21. Each
    * of those positions has a constant above.
    */
   public static final int[] styleable74 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968710, 2130968711, 2130969015, 2130969117, 2130969274, 2130969276, 2130969277, 2130969278, 2130969281, 2130969282, 2130969757, 2130969807, 2130969815, 2130969914, 2130969915, 2130970090};
   public static final int[] styleable75 = new int[]{2130968862, 2130969804, 2130969870};
   public static final int[] styleable76 = new int[]{16843277, 2130969044, 2130969045, 2130969046, 2130969047, 2130969638, 2130969737, 2130970180, 2130970181, 2130970182};
   /**
    * styleable77 has ten entries. Its last, 2130969343 at index 9, is also styleable99[11] and a
    * value inside styleable101.
    */
   public static final int[] styleable77 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969318, 2130969330, 2130969331, 2130969338, 2130969339, 2130969343};
   public static final int[] styleable78 = new int[]{16843237, 2130968840, 2130968864, 2130968866, 2130968867, 2130968868, 2130968869, 2130969757, 2130969807, 2130969815, 2130969905, 2130969914, 2130969915};
   /**
    * In styleable79 the value 2130970133 is the last entry, index 10, and styleable79Index10
    * selects it.
    */
   public static final int[] styleable79 = new int[]{16843015, 2130968765, 2130968767, 2130968769, 2130968770, 2130968775, 2130968855, 2130968871, 2130969150, 2130969156, 2130970133};
   public static final int[] styleable80 = new int[]{2130969906, 2130969907};
   public static final int[] styleable81 = new int[]{2130969082, 2130969087, 2130969088, 2130969090, 2130969356};
   public static final int[] styleable82 = new int[]{2130968775, 2130970133};
   public static final int[] styleable83 = new int[]{2130969807, 2130969815};
   public static final int[] styleable84 = new int[]{2130970055, 2130970056, 2130970057, 2130970109, 2130970110, 2130970111};
   public static final int[] styleable85 = new int[]{16843958, 16844159, 2130969463};
   public static final int[] styleable86 = new int[]{16842804, 16844159, 2130969463};
   public static final int[] styleable87 = new int[]{2130968911, 2130969349};
   public static final int[] styleable88 = new int[]{2130969483, 2130969485, 2130969631, 2130969923, 2130970075};
   public static final int[] styleable89 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
   public static final int[] styleable90 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968675, 2130968991, 2130969281, 2130969282, 2130969640, 2130969841, 2130970098};
   public static final int[] styleable91 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969724, 2130969916};
   public static final int[] styleable92 = new int[]{2130969576, 2130969577, 2130969578, 2130969579, 2130969580, 2130969581};
   public static final int[] styleable93 = new int[]{2130968678, 2130968679, 2130969095, 2130969621, 2130969623, 2130969669, 2130969730, 2130969731, 2130969732, 2130970118};
   public static final int[] styleable94 = new int[]{2130969642, 2130969645};
   public static final int[] styleable95 = new int[]{2130968685, 2130969031, 2130969358, 2130969582, 2130969622, 2130969848};
   public static final int[] styleable96 = new int[]{2130969048, 2130969359};
   public static final int[] styleable97 = new int[]{2130969981, 2130969982, 2130969983};
   public static final int[] styleable98 = new int[]{16843093, 16843097, 16843173, 2130969505, 2130969807};
   /**
    * styleable99 has fourteen entries. Index 11 holds 2130969343 and index 13, the last, holds
    * 2130969564.
    */
   public static final int[] styleable99 = new int[]{2130968710, 2130969117, 2130969316, 2130969317, 2130969322, 2130969323, 2130969327, 2130969328, 2130969329, 2130969341, 2130969342, 2130969343, 2130969354, 2130969564};
   public static final int[] styleable100 = new int[]{2130969253, 2130969325, 2130969566, 2130969654, 2130969660};
   public static final int[] styleable101 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968742, 2130969087, 2130969088, 2130969106, 2130969117, 2130969253, 2130969317, 2130969319, 2130969321, 2130969322, 2130969323, 2130969324, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969340, 2130969343, 2130969344, 2130969564, 2130969807, 2130969815, 2130969917, 2130969918, 2130969919, 2130969920, 2130970099};
   public static final int[] styleable102 = new int[]{2130968908, 2130969980};
   public static final int[] styleable103 = new int[]{2130968692, 2130969092, 2130969093, 2130969094, 2130969462, 2130969551, 2130969560, 2130969627, 2130969636, 2130969647, 2130969770, 2130969889, 2130969890, 2130969891, 2130969892, 2130969893, 2130970100, 2130970101, 2130970102};
   public static final int[] styleable104 = new int[]{16843126, 16843465, 2130969651};
   public static final int[] styleable105 = new int[]{2130969902};
   public static final int[] styleable106 = new int[]{16842972, 16843551, 2130969405, 2130969622, 2130970146};
   public static final int[] styleable107 = new int[]{2130969537};
   public static final int[] styleable108 = new int[]{2130969572, 2130970137};
   public static final int[] styleable109 = new int[]{2130969653, 2130969659};
   public static final int[] styleable110 = new int[]{16842948, 16842987, 16842993, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969360, 2130969756, 2130969880, 2130969895};
   public static final int[] styleable111 = new int[]{2130969310};
   public static final int[] styleable112 = new int[]{2130968731};
   public static final int[] styleable113 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968913, 2130968982, 2130969049, 2130969249, 2130969284, 2130969357, 2130969733, 2130969734, 2130969790, 2130969791, 2130969921, 2130969930, 2130970147};
   /**
    * styleable114 runs 2130969010 to 2130969020 without 2130969015. That value appears instead at
    * position 8 of styleable74.
    */
   public static final int[] styleable114 = new int[]{2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969016, 2130969017, 2130969018, 2130969019, 2130969020};
   public static final int[] styleable115 = new int[]{2130968998, 2130968999, 2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969807, 2130969815, 2130969914, 2130969915};
   public static final int[] styleable116 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969251, 2130969252, 2130969352, 2130969353, 2130970053, 2130970054, 2130970058, 2130970059, 2130970060, 2130970064, 2130970065, 2130970066, 2130970070, 2130970105, 2130970106, 2130970107, 2130970112};
   public static final int[] styleable117 = new int[]{2130969877, 2130969878, 2130969879};
   /**
    * styleable118 has ten entries; its last two, 2130969807 and 2130969815, are again the pair
    * found in styleable83.
    */
   public static final int[] styleable118 = new int[]{16843039, 2130968612, 2130968681, 2130968707, 2130968710, 2130968711, 2130969117, 2130969552, 2130969807, 2130969815};
   public static final int[] styleable119 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969707};
   public static final int[] styleable120 = new int[]{16842960, 2130968989};
   public static final int[] styleable121 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
   public static final int[] styleable122 = new int[]{16843161};
   public static final int[] styleable123 = new int[]{2130969050};
   public static final int[] styleable124 = new int[]{16843044, 16843045, 16843074, 2130969850, 2130969888, 2130969937, 2130969938, 2130969942, 2130970061, 2130970062, 2130970063, 2130970104, 2130970114, 2130970115};
   public static final int[] styleable125 = new int[]{2130970133};
   public static final int[] styleable126 = new int[]{16842754, 16842994, 16843087};
   /**
    * styleable127 has twenty-six values. They leave gaps such as 2130969946 and 2130969948, so
    * entry 1 is 2130969947, not 2130969946.
    */
   public static final int[] styleable127 = new int[]{2130969945, 2130969947, 2130969949, 2130969950, 2130969951, 2130969952, 2130969953, 2130969954, 2130969955, 2130969956, 2130969957, 2130969958, 2130969961, 2130969962, 2130969963, 2130969964, 2130969965, 2130969966, 2130969967, 2130969968, 2130969969, 2130969970, 2130969974, 2130969976, 2130969978, 2130969979};
   /**
    * styleable128 has sixteen entries; its position 15, 2130970039, has no constant in this class.
    */
   public static final int[] styleable128 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969231, 2130969240, 2130969984, 2130970039};
   public static final int[] styleable129 = new int[]{2130970034};
   /**
    * styleable130 has sixty-seven entries, positions 0 to 66, and its values rise from first to
    * last. styleable130Index66 selects the final value, 2130969929.
    */
   public static final int[] styleable130 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968753, 2130968754, 2130968755, 2130968756, 2130968757, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969157, 2130969158, 2130969161, 2130969255, 2130969256, 2130969257, 2130969258, 2130969265, 2130969266, 2130969267, 2130969268, 2130969664, 2130969665, 2130969666, 2130969667, 2130969668, 2130969697, 2130969698, 2130969699, 2130969721, 2130969722, 2130969723, 2130969807, 2130969815, 2130969897, 2130969898, 2130969899, 2130969900, 2130969901, 2130969927, 2130969928, 2130969929};
   /**
    * styleable131 is {16842804, 2130969145, 2130969146}, and constants 0 to 2 cover every
    * position.
    */
   public static final int[] styleable131 = new int[]{16842804, 2130969145, 2130969146};
   /**
    * styleable132 shares 2130968992 to 2130968997 with styleable1, but at positions 5 to 10 here
    * against 3 to 8 there.
    */
   public static final int[] styleable132 = new int[]{16842927, 16843072, 2130968766, 2130968921, 2130968922, 2130968992, 2130968993, 2130968994, 2130968995, 2130968996, 2130968997, 2130969482, 2130969484, 2130969553, 2130969564, 2130969629, 2130969630, 2130969707, 2130969922, 2130969924, 2130969925, 2130970074, 2130970078, 2130970079, 2130970080, 2130970081, 2130970082, 2130970083, 2130970085, 2130970086};
   /**
    * styleable133 ends with 2130968710 at index 7. That value is index 0 of styleable99 and index
    * 4 of styleable118.
    */
   public static final int[] styleable133 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968710};
   /**
    * styleable134 has twelve entries, the last being 2130970116.
    */
   public static final int[] styleable134 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130970116};
   public static final int[] styleable135 = new int[]{16842960, 2130968699, 2130968985, 2130968986, 2130969111, 2130969359, 2130969619, 2130969669, 2130969896, 2130970117, 2130970119};
   /**
    * styleable136 starts with 2130968989, which is also position 1 of styleable120.
    */
   public static final int[] styleable136 = new int[]{2130968989, 2130969749, 2130969750, 2130969751, 2130969752};
   /**
    * styleable137 has five entries, from 16842752 to 2130970051.
    */
   public static final int[] styleable137 = new int[]{16842752, 16842970, 2130969655, 2130969658, 2130970051};
   public static final int[] styleable138 = new int[]{16842964, 2130968710, 2130968711};
   /**
    * styleable139 holds only 16842948, which is also position 0 of styleable38, styleable39,
    * styleable41, styleable66 and styleable110.
    */
   public static final int[] styleable139 = new int[]{16842948};
   /**
    * styleable140 is {16842960, 16842994, 16842995}. 16842994 is also styleable7[0] and
    * styleable126[1].
    */
   public static final int[] styleable140 = new int[]{16842960, 16842994, 16842995};
}
