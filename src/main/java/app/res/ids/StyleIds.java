/*
 * Holds fixed tables of integer attribute ids: numbered int arrays, each an ordered set of ids,
 * and int constants that name positions inside those arrays. The two kinds work as pairs, because
 * a constant such as STYLEABLE_19_INDEX_6 only makes sense against STYLEABLE_19. The same id often
 * appears in several arrays at different positions, so a constant can't be reused across arrays.
 * There are no methods, and all state is set during class initialization. The arrays are the only
 * shared state, and their elements stay writable because final fixes just the reference.
 */
package app.res.ids;

/**
 * Attribute sets for styled attributes. Each {@code STYLEABLE_n_INDEX_k} constant is the
 * position {@code k} of an attribute inside the array {@code STYLEABLE_n}.
 */
public final class StyleIds {

	/**
	 * Twenty-nine ids in ascending order, with no position constants in this class. Inserting an
	 * id anywhere but the end would move every later id to a new position.
	 */
	public static final int[] STYLEABLE_1 = new int[]{2130968652, 2130968659, 2130968660, 2130968922, 2130968923,
			2130968924, 2130968925, 2130968926, 2130968927, 2130968966, 2130969004, 2130969005, 2130969041,
			2130969211, 2130969218, 2130969227, 2130969228, 2130969233, 2130969259, 2130969285, 2130969413,
			2130969528, 2130969622, 2130969644, 2130969645, 2130969794, 2130969798, 2130969937, 2130969950};

	/**
	 * A one-element array whose only valid position is 0. The same id 16842931 also sits at
	 * position 0 of STYLEABLE_40, STYLEABLE_63 and STYLEABLE_94.
	 */
	public static final int[] STYLEABLE_2 = new int[]{16842931};

	/**
	 * A single id that also opens STYLEABLE_25 at position 0 and appears at position 3 of
	 * STYLEABLE_123.
	 */
	public static final int[] STYLEABLE_3 = new int[]{16843071};

	/**
	 * An empty array: its length is 0, a loop over it runs no iterations, and reading any element
	 * throws ArrayIndexOutOfBoundsException. It is its own object, distinct from any other empty
	 * array.
	 */
	public static final int[] STYLEABLE_4 = new int[]{};

	/**
	 * Shares four ids with STYLEABLE_1 but at other positions. For example, 2130969798 is at
	 * position 4 here and at position 26 in STYLEABLE_1, and 2130969950 is at position 5 here and
	 * at 28 there.
	 */
	public static final int[] STYLEABLE_5 = new int[]{2130968652, 2130968659, 2130968857, 2130969211, 2130969798, 2130969950};

	/**
	 * Two ids with no position constants, so position 0 or 1 must be given directly.
	 */
	public static final int[] STYLEABLE_6 = new int[]{2130969067, 2130969267};

	/**
	 * Eight ids, starting with 16842994, which also sits at position 1 of both STYLEABLE_119 and
	 * STYLEABLE_133.
	 */
	public static final int[] STYLEABLE_7 = new int[]{16842994, 2130968728, 2130968729, 2130969402, 2130969403, 2130969524,
			2130969735, 2130969748};

	/**
	 * Holds exactly the same six ids in the same order as STYLEABLE_114, but as a separate array
	 * object. So == between the two is false, Arrays.equals is true, and writing an element of one
	 * leaves the other unchanged.
	 */
	public static final int[] STYLEABLE_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

	/**
	 * The second id, 16843161, is also position 0 of STYLEABLE_10 and the only element of
	 * STYLEABLE_115.
	 */
	public static final int[] STYLEABLE_9 = new int[]{16842960, 16843161};

	/**
	 * Four ids with no constants, starting with the id that closes STYLEABLE_9.
	 */
	public static final int[] STYLEABLE_10 = new int[]{16843161, 16843849, 16843850, 16843851};

	/**
	 * Eight ids, each with a constant below. The id 2130969041 at position 3 here is at position 4
	 * in STYLEABLE_46 and at 6 in STYLEABLE_111, so STYLEABLE_11_INDEX_3 can't address those
	 * arrays.
	 */
	public static final int[] STYLEABLE_11 = new int[]{16842964, 16843919, 16844096, 2130969041, 2130969068, 2130969392,
			2130969393, 2130969784};
	/**
	 * Each position constant is a compile-time constant, so the compiler copies its value into
	 * every class that uses it. After a value changes or an array is reordered, those classes keep
	 * the old number until they are recompiled.
	 */
	public static final int STYLEABLE_11_INDEX_0 = 0;
	public static final int STYLEABLE_11_INDEX_1 = 1;
	public static final int STYLEABLE_11_INDEX_2 = 2;
	public static final int STYLEABLE_11_INDEX_3 = 3;
	public static final int STYLEABLE_11_INDEX_4 = 4;
	public static final int STYLEABLE_11_INDEX_5 = 5;
	public static final int STYLEABLE_11_INDEX_6 = 6;
	public static final int STYLEABLE_11_INDEX_7 = 7;

	/**
	 * Four ids that skip 2130969780. That id appears instead at position 9 of STYLEABLE_73.
	 */
	public static final int[] STYLEABLE_12 = new int[]{2130969778, 2130969779, 2130969781, 2130969782};

	/**
	 * Three consecutive ids, so the constants map 2130969384 to 0, 2130969385 to 1 and 2130969386
	 * to 2.
	 */
	public static final int[] STYLEABLE_13 = new int[]{2130969384, 2130969385, 2130969386};
	public static final int STYLEABLE_13_INDEX_0 = 0;
	public static final int STYLEABLE_13_INDEX_1 = 1;
	public static final int STYLEABLE_13_INDEX_2 = 2;

	/**
	 * Four ids without constants, beginning with 16843033.
	 */
	public static final int[] STYLEABLE_14 = new int[]{16843033, 2130969769, 2130969935, 2130969936};

	/**
	 * Four ids, the three after 16843074 being consecutive.
	 */
	public static final int[] STYLEABLE_15 = new int[]{16843074, 2130969930, 2130969931, 2130969932};

	/**
	 * Opens with 16842804, the same id that starts STYLEABLE_17, STYLEABLE_26, STYLEABLE_79,
	 * STYLEABLE_124 and STYLEABLE_126.
	 */
	public static final int[] STYLEABLE_16 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};

	/**
	 * Twenty-two ids. The last four, 2130969136, 2130969145, 2130969847 and 2130969902, sit at
	 * positions 16 to 21 here and at positions 12 to 15 of STYLEABLE_121.
	 */
	public static final int[] STYLEABLE_17 = new int[]{16842804, 2130968645, 2130968646, 2130968647, 2130968648, 2130968649,
			2130969020, 2130969021, 2130969022, 2130969023, 2130969025, 2130969026, 2130969027, 2130969028,
			2130969045, 2130969101, 2130969136, 2130969145, 2130969314, 2130969395, 2130969847, 2130969902};

	/**
	 * The largest table in this class, with over a hundred ids in ascending order and no position
	 * constants. Its run of small consecutive ids skips 2130968591, which is at position 13 of
	 * STYLEABLE_83.
	 */
	public static final int[] STYLEABLE_18 = new int[]{16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581,
			2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589,
			2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598,
			2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
			2130968607, 2130968608, 2130968609, 2130968610, 2130968615, 2130968619, 2130968620, 2130968621,
			2130968622, 2130968644, 2130968691, 2130968721, 2130968722, 2130968723, 2130968724, 2130968725,
			2130968731, 2130968732, 2130968806, 2130968815, 2130968871, 2130968872, 2130968873, 2130968875,
			2130968876, 2130968877, 2130968878, 2130968895, 2130968897, 2130968908, 2130968937, 2130968995,
			2130969000, 2130969001, 2130969007, 2130969012, 2130969032, 2130969033, 2130969037, 2130969038,
			2130969040, 2130969227, 2130969247, 2130969398, 2130969399, 2130969400, 2130969401, 2130969404,
			2130969405, 2130969406, 2130969407, 2130969408, 2130969409, 2130969410, 2130969411, 2130969412,
			2130969570, 2130969571, 2130969572, 2130969621, 2130969623, 2130969652, 2130969654, 2130969655,
			2130969656, 2130969707, 2130969711, 2130969713, 2130969714, 2130969761, 2130969762, 2130969811,
			2130969870, 2130969872, 2130969873, 2130969874, 2130969876, 2130969877, 2130969878, 2130969879,
			2130969890, 2130969891, 2130969952, 2130969953, 2130969955, 2130969956, 2130969994, 2130970009,
			2130970010, 2130970011, 2130970012, 2130970013, 2130970014, 2130970015, 2130970016, 2130970017,
			2130970018};

	/**
	 * Twelve ids, every position 0 to 11 named by a constant below. For example,
	 * STYLEABLE_19_INDEX_6 is 6 and selects 2130969230, the first id on the second row.
	 */
	public static final int[] STYLEABLE_19 = new int[]{2130968653, 2130968663, 2130968664, 2130968666, 2130968667, 2130968668,
			2130969230, 2130969231, 2130969457, 2130969535, 2130969992, 2130969993};
	public static final int STYLEABLE_19_INDEX_0 = 0;
	public static final int STYLEABLE_19_INDEX_1 = 1;
	public static final int STYLEABLE_19_INDEX_2 = 2;
	public static final int STYLEABLE_19_INDEX_3 = 3;
	public static final int STYLEABLE_19_INDEX_4 = 4;
	public static final int STYLEABLE_19_INDEX_5 = 5;
	public static final int STYLEABLE_19_INDEX_6 = 6;
	public static final int STYLEABLE_19_INDEX_7 = 7;
	public static final int STYLEABLE_19_INDEX_8 = 8;
	public static final int STYLEABLE_19_INDEX_9 = 9;
	public static final int STYLEABLE_19_INDEX_10 = 10;
	public static final int STYLEABLE_19_INDEX_11 = 11;

	/**
	 * Nine ids. The constants cover positions 1 through 8, and position 0, holding 16843065, has
	 * no constant.
	 */
	public static final int[] STYLEABLE_20 = new int[]{16843065, 2130969216, 2130969260, 2130969485, 2130969727, 2130969729,
			2130969965, 2130969968, 2130969970};
	public static final int STYLEABLE_20_INDEX_1 = 1;
	public static final int STYLEABLE_20_INDEX_2 = 2;
	public static final int STYLEABLE_20_INDEX_3 = 3;
	public static final int STYLEABLE_20_INDEX_4 = 4;
	public static final int STYLEABLE_20_INDEX_5 = 5;
	public static final int STYLEABLE_20_INDEX_6 = 6;
	public static final int STYLEABLE_20_INDEX_7 = 7;
	public static final int STYLEABLE_20_INDEX_8 = 8;

	/**
	 * Twelve ids. The last three, 2130969563, 2130969565 and 2130969566, are positions 9 to 11
	 * here, 13 to 15 of STYLEABLE_23 and 0 to 2 of STYLEABLE_55.
	 */
	public static final int[] STYLEABLE_21 = new int[]{2130968661, 2130969041, 2130969088, 2130969089, 2130969090, 2130969091,
			2130969092, 2130969219, 2130969527, 2130969563, 2130969565, 2130969566};

	/**
	 * Two ids, the first being 16843072, which also appears in STYLEABLE_25 and STYLEABLE_125 at
	 * position 1.
	 */
	public static final int[] STYLEABLE_22 = new int[]{16843072, 2130969279};

	/**
	 * Nineteen ids. The constants cover positions 0 to 17, so position 17 (2130969720) has one and
	 * the last position 18 (2130969723) has none.
	 */
	public static final int[] STYLEABLE_23 = new int[]{16843039, 16843040, 16843840, 2130968661, 2130968678, 2130968679,
			2130968680, 2130968681, 2130968682, 2130968684, 2130968685, 2130968686, 2130969152, 2130969563,
			2130969565, 2130969566, 2130969569, 2130969720, 2130969723};
	public static final int STYLEABLE_23_INDEX_0 = 0;
	public static final int STYLEABLE_23_INDEX_1 = 1;
	public static final int STYLEABLE_23_INDEX_2 = 2;
	public static final int STYLEABLE_23_INDEX_3 = 3;
	public static final int STYLEABLE_23_INDEX_4 = 4;
	public static final int STYLEABLE_23_INDEX_5 = 5;
	public static final int STYLEABLE_23_INDEX_6 = 6;
	public static final int STYLEABLE_23_INDEX_7 = 7;
	public static final int STYLEABLE_23_INDEX_8 = 8;
	public static final int STYLEABLE_23_INDEX_9 = 9;
	public static final int STYLEABLE_23_INDEX_10 = 10;
	public static final int STYLEABLE_23_INDEX_11 = 11;
	public static final int STYLEABLE_23_INDEX_12 = 12;
	public static final int STYLEABLE_23_INDEX_13 = 13;
	public static final int STYLEABLE_23_INDEX_14 = 14;
	public static final int STYLEABLE_23_INDEX_15 = 15;
	public static final int STYLEABLE_23_INDEX_16 = 16;
	public static final int STYLEABLE_23_INDEX_17 = 17;

	/**
	 * A single id at position 0, with no constant.
	 */
	public static final int[] STYLEABLE_24 = new int[]{2130968626};

	/**
	 * Thirteen ids. Five of them are shared with STYLEABLE_108 at other positions, for example
	 * 2130968928 at position 8 here but 0 there, and 2130968934 at 12 here but 6 there.
	 */
	public static final int[] STYLEABLE_25 = new int[]{16843071, 16843072, 2130968736, 2130968737, 2130968738, 2130968741,
			2130968742, 2130968744, 2130968928, 2130968929, 2130968931, 2130968932, 2130968934};

	/**
	 * Forty-two ids. The constants cover positions 0 to 37 and 39 to 41, while position 38 holds
	 * 2130969723 and has none. That is the same id left unnamed at position 18 of STYLEABLE_23.
	 */
	public static final int[] STYLEABLE_26 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237,
			2130968809, 2130968810, 2130968813, 2130968814, 2130968816, 2130968817, 2130968818, 2130968820,
			2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968831, 2130968832,
			2130968833, 2130968835, 2130968850, 2130968851, 2130968852, 2130968853, 2130968854, 2130968855,
			2130968856, 2130969056, 2130969217, 2130969234, 2130969239, 2130969677, 2130969720, 2130969723,
			2130969731, 2130969892, 2130969907};
	public static final int STYLEABLE_26_INDEX_0 = 0;
	public static final int STYLEABLE_26_INDEX_1 = 1;
	public static final int STYLEABLE_26_INDEX_2 = 2;
	public static final int STYLEABLE_26_INDEX_3 = 3;
	public static final int STYLEABLE_26_INDEX_4 = 4;
	public static final int STYLEABLE_26_INDEX_5 = 5;
	public static final int STYLEABLE_26_INDEX_6 = 6;
	public static final int STYLEABLE_26_INDEX_7 = 7;
	public static final int STYLEABLE_26_INDEX_8 = 8;
	public static final int STYLEABLE_26_INDEX_9 = 9;
	public static final int STYLEABLE_26_INDEX_10 = 10;
	public static final int STYLEABLE_26_INDEX_11 = 11;
	public static final int STYLEABLE_26_INDEX_12 = 12;
	public static final int STYLEABLE_26_INDEX_13 = 13;
	public static final int STYLEABLE_26_INDEX_14 = 14;
	public static final int STYLEABLE_26_INDEX_15 = 15;
	public static final int STYLEABLE_26_INDEX_16 = 16;
	public static final int STYLEABLE_26_INDEX_17 = 17;
	public static final int STYLEABLE_26_INDEX_18 = 18;
	public static final int STYLEABLE_26_INDEX_19 = 19;
	public static final int STYLEABLE_26_INDEX_20 = 20;
	public static final int STYLEABLE_26_INDEX_21 = 21;
	public static final int STYLEABLE_26_INDEX_22 = 22;
	public static final int STYLEABLE_26_INDEX_23 = 23;
	public static final int STYLEABLE_26_INDEX_24 = 24;
	public static final int STYLEABLE_26_INDEX_25 = 25;
	public static final int STYLEABLE_26_INDEX_26 = 26;
	public static final int STYLEABLE_26_INDEX_27 = 27;
	public static final int STYLEABLE_26_INDEX_28 = 28;
	public static final int STYLEABLE_26_INDEX_29 = 29;
	public static final int STYLEABLE_26_INDEX_30 = 30;
	public static final int STYLEABLE_26_INDEX_31 = 31;
	public static final int STYLEABLE_26_INDEX_32 = 32;
	public static final int STYLEABLE_26_INDEX_33 = 33;
	public static final int STYLEABLE_26_INDEX_34 = 34;
	public static final int STYLEABLE_26_INDEX_35 = 35;
	public static final int STYLEABLE_26_INDEX_36 = 36;
	public static final int STYLEABLE_26_INDEX_37 = 37;
	public static final int STYLEABLE_26_INDEX_39 = 39;
	public static final int STYLEABLE_26_INDEX_40 = 40;
	public static final int STYLEABLE_26_INDEX_41 = 41;

	/**
	 * Seven ids, all named below. 2130969717 is at position 4 and 2130969751 at 6, while
	 * STYLEABLE_70 puts the same two ids at 1 and 2.
	 */
	public static final int[] STYLEABLE_27 = new int[]{2130968808, 2130968827, 2130968828, 2130968829, 2130969717, 2130969749,
			2130969751};
	public static final int STYLEABLE_27_INDEX_0 = 0;
	public static final int STYLEABLE_27_INDEX_1 = 1;
	public static final int STYLEABLE_27_INDEX_2 = 2;
	public static final int STYLEABLE_27_INDEX_3 = 3;
	public static final int STYLEABLE_27_INDEX_4 = 4;
	public static final int STYLEABLE_27_INDEX_5 = 5;
	public static final int STYLEABLE_27_INDEX_6 = 6;

	/**
	 * Three ids with no constants, 2130969261 followed by 2130969263 and 2130969264.
	 */
	public static final int[] STYLEABLE_28 = new int[]{2130969261, 2130969263, 2130969264};

	/**
	 * Two ids, both named below, so only positions 0 and 1 exist.
	 */
	public static final int[] STYLEABLE_29 = new int[]{2130968846, 2130968849};
	public static final int STYLEABLE_29_INDEX_0 = 0;
	public static final int STYLEABLE_29_INDEX_1 = 1;

	/**
	 * The middle id 2130969445 at position 1 is the only element of STYLEABLE_100. So
	 * STYLEABLE_30_INDEX_1 is 1 while STYLEABLE_100_INDEX_0 is 0 for the same id.
	 */
	public static final int[] STYLEABLE_30 = new int[]{2130968847, 2130969445, 2130969718};
	public static final int STYLEABLE_30_INDEX_0 = 0;
	public static final int STYLEABLE_30_INDEX_1 = 1;
	public static final int STYLEABLE_30_INDEX_2 = 2;

	/**
	 * Twenty-three ids, each named by a constant 0 to 22. For example, position 18 holds
	 * 2130969937, which STYLEABLE_1 holds at position 27.
	 */
	public static final int[] STYLEABLE_31 = new int[]{2130968862, 2130968863, 2130968864, 2130968935, 2130969070, 2130969071,
			2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969086, 2130969147,
			2130969460, 2130969692, 2130969694, 2130969785, 2130969937, 2130969939, 2130969940, 2130969947,
			2130969951};
	public static final int STYLEABLE_31_INDEX_0 = 0;
	public static final int STYLEABLE_31_INDEX_1 = 1;
	public static final int STYLEABLE_31_INDEX_2 = 2;
	public static final int STYLEABLE_31_INDEX_3 = 3;
	public static final int STYLEABLE_31_INDEX_4 = 4;
	public static final int STYLEABLE_31_INDEX_5 = 5;
	public static final int STYLEABLE_31_INDEX_6 = 6;
	public static final int STYLEABLE_31_INDEX_7 = 7;
	public static final int STYLEABLE_31_INDEX_8 = 8;
	public static final int STYLEABLE_31_INDEX_9 = 9;
	public static final int STYLEABLE_31_INDEX_10 = 10;
	public static final int STYLEABLE_31_INDEX_11 = 11;
	public static final int STYLEABLE_31_INDEX_12 = 12;
	public static final int STYLEABLE_31_INDEX_13 = 13;
	public static final int STYLEABLE_31_INDEX_14 = 14;
	public static final int STYLEABLE_31_INDEX_15 = 15;
	public static final int STYLEABLE_31_INDEX_16 = 16;
	public static final int STYLEABLE_31_INDEX_17 = 17;
	public static final int STYLEABLE_31_INDEX_18 = 18;
	public static final int STYLEABLE_31_INDEX_19 = 19;
	public static final int STYLEABLE_31_INDEX_20 = 20;
	public static final int STYLEABLE_31_INDEX_21 = 21;
	public static final int STYLEABLE_31_INDEX_22 = 22;

	/**
	 * Two ids, both named by constants below.
	 */
	public static final int[] STYLEABLE_32 = new int[]{2130969322, 2130969323};
	public static final int STYLEABLE_32_INDEX_0 = 0;
	public static final int STYLEABLE_32_INDEX_1 = 1;

	/**
	 * Starts with 16843173, which also opens STYLEABLE_53 and sits at position 2 of STYLEABLE_91.
	 */
	public static final int[] STYLEABLE_33 = new int[]{16843173, 16843551, 16844359, 2130968627, 2130969310};

	/**
	 * Four ids with no constants, starting with 16843015.
	 */
	public static final int[] STYLEABLE_34 = new int[]{16843015, 2130968726, 2130968733, 2130968734};

	/**
	 * A long table with no constants that contains a run of near-consecutive ids from 2130969324
	 * on. That run skips 2130969370, 2130969380 and 2130969381, which are found in STYLEABLE_40
	 * instead.
	 */
	public static final int[] STYLEABLE_35 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
			16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554,
			16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
			2130968630, 2130968631, 2130968672, 2130968673, 2130968674, 2130968801, 2130968917, 2130968918,
			2130969019, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118,
			2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124, 2130969126, 2130969127,
			2130969128, 2130969129, 2130969130, 2130969205, 2130969324, 2130969325, 2130969326, 2130969327,
			2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335,
			2130969336, 2130969337, 2130969338, 2130969339, 2130969340, 2130969341, 2130969342, 2130969343,
			2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351,
			2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359,
			2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367,
			2130969368, 2130969369, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376,
			2130969377, 2130969378, 2130969379, 2130969382, 2130969388, 2130969518, 2130969519, 2130969578,
			2130969588, 2130969619, 2130969646, 2130969647, 2130969648, 2130969973, 2130969975, 2130969977,
			2130969999};

	/**
	 * Shares most of its long run with STYLEABLE_35, including 2130969342 and 2130969365. It also
	 * adds 2130969383 before the final 2130969388, which STYLEABLE_35 does not have.
	 */
	public static final int[] STYLEABLE_36 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972,
			16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071,
			16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968672,
			2130968673, 2130968674, 2130968801, 2130968839, 2130968840, 2130968841, 2130968842, 2130968843,
			2130968914, 2130968917, 2130968918, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116,
			2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969124,
			2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969205, 2130969316, 2130969324,
			2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332,
			2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339, 2130969340,
			2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348,
			2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356,
			2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364,
			2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969371, 2130969372, 2130969373,
			2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969382, 2130969383,
			2130969388};

	/**
	 * Two ids with no constants.
	 */
	public static final int[] STYLEABLE_37 = new int[]{2130968920, 2130969592};

	/**
	 * Similar to STYLEABLE_35, but its shared run omits 2130969342 and 2130969365 and it adds ids
	 * such as 16843189 and 16843190. Positions in the two arrays therefore do not line up.
	 */
	public static final int[] STYLEABLE_38 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000,
			16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552,
			16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702,
			16843770, 16843840, 2130968630, 2130968631, 2130968672, 2130968673, 2130968674, 2130968801,
			2130968913, 2130968917, 2130968918, 2130968990, 2130969019, 2130969112, 2130969113, 2130969114,
			2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120, 2130969121, 2130969122,
			2130969123, 2130969124, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969205,
			2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331,
			2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338, 2130969339,
			2130969340, 2130969341, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348,
			2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356,
			2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364,
			2130969366, 2130969367, 2130969368, 2130969369, 2130969371, 2130969372, 2130969373, 2130969374,
			2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969382, 2130969388, 2130969518,
			2130969519, 2130969578, 2130969588, 2130969619, 2130969648, 2130969975, 2130969977};

	/**
	 * Two ids with no constants; 2130969783 is the larger one.
	 */
	public static final int[] STYLEABLE_39 = new int[]{2130969309, 2130969783};

	/**
	 * Seven ids: 16842931 at position 0, then 2130969319 to 2130969321 and the three ids left out
	 * of the long runs of STYLEABLE_35 and STYLEABLE_36.
	 */
	public static final int[] STYLEABLE_40 = new int[]{16842931, 2130969319, 2130969320, 2130969321, 2130969370, 2130969380,
			2130969381};

	/**
	 * Eleven ids running 2130968960 to 2130968969 with 2130968966 skipped, so position 6 holds
	 * 2130968967 instead of 2130968960 plus 6.
	 */
	public static final int[] STYLEABLE_41 = new int[]{2130968642, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964,
			2130968965, 2130968967, 2130968968, 2130968969, 2130969482};

	/**
	 * Eight ids with no constants, from 2130968639 up to 2130969914.
	 */
	public static final int[] STYLEABLE_42 = new int[]{2130968639, 2130968641, 2130968669, 2130968870, 2130969024, 2130969151,
			2130969760, 2130969914};

	/**
	 * One element, 2130969041, the id that recurs across many arrays here at different positions.
	 */
	public static final int[] STYLEABLE_43 = new int[]{2130969041};

	/**
	 * Six ids, with 2130969041 at position 1.
	 */
	public static final int[] STYLEABLE_44 = new int[]{2130968861, 2130969041, 2130969078, 2130969217, 2130969731, 2130969745};

	/**
	 * Two ids, both named below. STYLEABLE_47 holds just the first one, so STYLEABLE_45_INDEX_0
	 * and STYLEABLE_47_INDEX_0 share the value 0 but each belongs to its own array.
	 */
	public static final int[] STYLEABLE_45 = new int[]{2130968676, 2130968677};
	public static final int STYLEABLE_45_INDEX_0 = 0;
	public static final int STYLEABLE_45_INDEX_1 = 1;

	/**
	 * Seventeen ids. The constants cover 0 to 12 and 15 to 16, while positions 13 and 14 hold the
	 * pair 2130969720 and 2130969723 and have no constant.
	 */
	public static final int[] STYLEABLE_46 = new int[]{16842766, 2130968661, 2130968662, 2130968690, 2130969041, 2130969056,
			2130969093, 2130969094, 2130969217, 2130969232, 2130969459, 2130969643, 2130969677, 2130969720,
			2130969723, 2130969731, 2130969985};
	public static final int STYLEABLE_46_INDEX_0 = 0;
	public static final int STYLEABLE_46_INDEX_1 = 1;
	public static final int STYLEABLE_46_INDEX_2 = 2;
	public static final int STYLEABLE_46_INDEX_3 = 3;
	public static final int STYLEABLE_46_INDEX_4 = 4;
	public static final int STYLEABLE_46_INDEX_5 = 5;
	public static final int STYLEABLE_46_INDEX_6 = 6;
	public static final int STYLEABLE_46_INDEX_7 = 7;
	public static final int STYLEABLE_46_INDEX_8 = 8;
	public static final int STYLEABLE_46_INDEX_9 = 9;
	public static final int STYLEABLE_46_INDEX_10 = 10;
	public static final int STYLEABLE_46_INDEX_11 = 11;
	public static final int STYLEABLE_46_INDEX_12 = 12;
	public static final int STYLEABLE_46_INDEX_15 = 15;
	public static final int STYLEABLE_46_INDEX_16 = 16;

	/**
	 * A single id, also the first element of STYLEABLE_45.
	 */
	public static final int[] STYLEABLE_47 = new int[]{2130968676};
	public static final int STYLEABLE_47_INDEX_0 = 0;

	/**
	 * Two ids, both named below.
	 */
	public static final int[] STYLEABLE_48 = new int[]{2130969296, 2130969396};
	public static final int STYLEABLE_48_INDEX_0 = 0;
	public static final int STYLEABLE_48_INDEX_1 = 1;

	/**
	 * Seven consecutive ids from 2130969137, so position k holds 2130969137 plus k, for k from 0
	 * to 6.
	 */
	public static final int[] STYLEABLE_49 = new int[]{2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142,
			2130969143};

	/**
	 * Ten ids. 2130969145 is at position 7 here, at 17 in STYLEABLE_17 and at 13 in STYLEABLE_121.
	 */
	public static final int[] STYLEABLE_50 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969135, 2130969144,
			2130969145, 2130969146, 2130969982};

	/**
	 * Three ids, all named below.
	 */
	public static final int[] STYLEABLE_51 = new int[]{16843017, 16843264, 2130969148};
	public static final int STYLEABLE_51_INDEX_0 = 0;
	public static final int STYLEABLE_51_INDEX_1 = 1;
	public static final int STYLEABLE_51_INDEX_2 = 2;

	/**
	 * Twelve ids with no constants, from 16843165 to 16844051.
	 */
	public static final int[] STYLEABLE_52 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
			16843275, 16844048, 16844049, 16844050, 16844051};

	/**
	 * Two ids: 16843173, shared with STYLEABLE_33 and STYLEABLE_91, then 16844052.
	 */
	public static final int[] STYLEABLE_53 = new int[]{16843173, 16844052};

	/**
	 * Fourteen ids with no constants; positions 6 to 8 hold the consecutive ids 2130969255 to
	 * 2130969257.
	 */
	public static final int[] STYLEABLE_54 = new int[]{2130968629, 2130968687, 2130968708, 2130968936, 2130968957, 2130969254,
			2130969255, 2130969256, 2130969257, 2130969558, 2130969679, 2130969680, 2130969689, 2130970001};

	/**
	 * Four ids. The first three match positions 9 to 11 of STYLEABLE_21, and all four match
	 * positions 13 to 16 of STYLEABLE_23.
	 */
	public static final int[] STYLEABLE_55 = new int[]{2130969563, 2130969565, 2130969566, 2130969569};

	/**
	 * Nineteen ids with no constants, opening with the consecutive run 16843551 to 16843560.
	 */
	public static final int[] STYLEABLE_56 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
			16843558, 16843559, 16843560, 16843770, 16843840, 2130968959, 2130969150, 2130969518, 2130969520,
			2130969973, 2130969975, 2130969977};

	/**
	 * Twenty-one ids. Its first sixteen equal those of STYLEABLE_59, and its last five are
	 * 2130970003 to 2130970007, one step above STYLEABLE_59's last five.
	 */
	public static final int[] STYLEABLE_57 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
			16843560, 16843770, 16843840, 2130968959, 2130969150, 2130969518, 2130969520, 2130969975, 2130969977,
			2130970003, 2130970004, 2130970005, 2130970006, 2130970007};

	/**
	 * Twelve ids with no constants; positions 6 to 9 hold 2130969581 to 2130969584.
	 */
	public static final int[] STYLEABLE_58 = new int[]{2130968959, 2130969019, 2130969150, 2130969307, 2130969520, 2130969578,
			2130969581, 2130969582, 2130969583, 2130969584, 2130969752, 2130969975};

	/**
	 * Same length as STYLEABLE_57 and identical through position 15. Positions 16 to 20 here hold
	 * 2130970002 to 2130970006.
	 */
	public static final int[] STYLEABLE_59 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
			16843560, 16843770, 16843840, 2130968959, 2130969150, 2130969518, 2130969520, 2130969975, 2130969977,
			2130970002, 2130970003, 2130970004, 2130970005, 2130970006};

	/**
	 * Thirteen ids with no constants, from 2130969150 to 2130969998.
	 */
	public static final int[] STYLEABLE_60 = new int[]{2130969150, 2130969520, 2130969521, 2130969522, 2130969539, 2130969541,
			2130969542, 2130969979, 2130969980, 2130969981, 2130969996, 2130969997, 2130969998};

	/**
	 * A long table with no constants. Its run from 2130969324 omits 2130969358, which STYLEABLE_35
	 * contains and STYLEABLE_99 holds at position 2.
	 */
	public static final int[] STYLEABLE_61 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
			16843701, 16843702, 2130968672, 2130968673, 2130968674, 2130968801, 2130968917, 2130968918,
			2130969205, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330,
			2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338,
			2130969339, 2130969340, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346,
			2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354,
			2130969355, 2130969356, 2130969357, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363,
			2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969371, 2130969372,
			2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378, 2130969379, 2130969382,
			2130969388, 2130969458, 2130969462, 2130969484, 2130969488};

	/**
	 * Nine ids; its second id 16842948 also opens STYLEABLE_132.
	 */
	public static final int[] STYLEABLE_62 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969005, 2130969010,
			2130969463, 2130969730};

	/**
	 * Four ids, starting with 16842931 like STYLEABLE_2.
	 */
	public static final int[] STYLEABLE_63 = new int[]{16842931, 16842996, 16842997, 16843137};

	/**
	 * Two ids, both named below; 2130969258 comes first.
	 */
	public static final int[] STYLEABLE_64 = new int[]{2130969258, 2130969262};
	public static final int STYLEABLE_64_INDEX_0 = 0;
	public static final int STYLEABLE_64_INDEX_1 = 1;

	/**
	 * Two consecutive ids with no constants.
	 */
	public static final int[] STYLEABLE_65 = new int[]{16843436, 16843437};

	/**
	 * Four consecutive ids, 2130968654 to 2130968657.
	 */
	public static final int[] STYLEABLE_66 = new int[]{2130968654, 2130968655, 2130968656, 2130968657};

	/**
	 * Six consecutive ids, 2130969417 to 2130969422.
	 */
	public static final int[] STYLEABLE_67 = new int[]{2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422};

	/**
	 * A single id that is also position 2 of STYLEABLE_106.
	 */
	public static final int[] STYLEABLE_68 = new int[]{16843296};
	public static final int STYLEABLE_68_INDEX_0 = 0;

	/**
	 * Twenty-one ids. The constants cover 0 to 16 and 19 to 20, while positions 17 and 18 hold
	 * 2130969720 and 2130969723 and have none.
	 */
	public static final int[] STYLEABLE_69 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968661,
			2130968662, 2130968945, 2130969041, 2130969233, 2130969235, 2130969236, 2130969237, 2130969240,
			2130969241, 2130969677, 2130969720, 2130969723, 2130969786, 2130969787};
	public static final int STYLEABLE_69_INDEX_0 = 0;
	public static final int STYLEABLE_69_INDEX_1 = 1;
	public static final int STYLEABLE_69_INDEX_2 = 2;
	public static final int STYLEABLE_69_INDEX_3 = 3;
	public static final int STYLEABLE_69_INDEX_4 = 4;
	public static final int STYLEABLE_69_INDEX_5 = 5;
	public static final int STYLEABLE_69_INDEX_6 = 6;
	public static final int STYLEABLE_69_INDEX_7 = 7;
	public static final int STYLEABLE_69_INDEX_8 = 8;
	public static final int STYLEABLE_69_INDEX_9 = 9;
	public static final int STYLEABLE_69_INDEX_10 = 10;
	public static final int STYLEABLE_69_INDEX_11 = 11;
	public static final int STYLEABLE_69_INDEX_12 = 12;
	public static final int STYLEABLE_69_INDEX_13 = 13;
	public static final int STYLEABLE_69_INDEX_14 = 14;
	public static final int STYLEABLE_69_INDEX_15 = 15;
	public static final int STYLEABLE_69_INDEX_16 = 16;
	public static final int STYLEABLE_69_INDEX_19 = 19;
	public static final int STYLEABLE_69_INDEX_20 = 20;

	/**
	 * Three ids, all named. Its last two ids are positions 4 and 6 of STYLEABLE_27, so
	 * STYLEABLE_70_INDEX_1 (1) and STYLEABLE_27_INDEX_4 (4) select the same id from different
	 * arrays.
	 */
	public static final int[] STYLEABLE_70 = new int[]{2130968807, 2130969717, 2130969751};
	public static final int STYLEABLE_70_INDEX_0 = 0;
	public static final int STYLEABLE_70_INDEX_1 = 1;
	public static final int STYLEABLE_70_INDEX_2 = 2;

	/**
	 * Ten ids. The constants cover 1 to 4 and 6 to 9, while position 0 (16843277) and position 5
	 * (2130969534) have none.
	 */
	public static final int[] STYLEABLE_71 = new int[]{16843277, 2130968971, 2130968972, 2130968973, 2130968974, 2130969534,
			2130969653, 2130970019, 2130970020, 2130970021};
	public static final int STYLEABLE_71_INDEX_1 = 1;
	public static final int STYLEABLE_71_INDEX_2 = 2;
	public static final int STYLEABLE_71_INDEX_3 = 3;
	public static final int STYLEABLE_71_INDEX_4 = 4;
	public static final int STYLEABLE_71_INDEX_6 = 6;
	public static final int STYLEABLE_71_INDEX_7 = 7;
	public static final int STYLEABLE_71_INDEX_8 = 8;
	public static final int STYLEABLE_71_INDEX_9 = 9;

	/**
	 * Ten ids, all named. Its first four, 16843191 to 16843194, are positions 1 to 4 of
	 * STYLEABLE_69, so STYLEABLE_72_INDEX_0 equals 0 while STYLEABLE_69_INDEX_1 is the one that
	 * finds 16843191 there.
	 */
	public static final int[] STYLEABLE_72 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969277, 2130969289,
			2130969290, 2130969297, 2130969298, 2130969302};
	public static final int STYLEABLE_72_INDEX_0 = 0;
	public static final int STYLEABLE_72_INDEX_1 = 1;
	public static final int STYLEABLE_72_INDEX_2 = 2;
	public static final int STYLEABLE_72_INDEX_3 = 3;
	public static final int STYLEABLE_72_INDEX_4 = 4;
	public static final int STYLEABLE_72_INDEX_5 = 5;
	public static final int STYLEABLE_72_INDEX_6 = 6;
	public static final int STYLEABLE_72_INDEX_7 = 7;
	public static final int STYLEABLE_72_INDEX_8 = 8;
	public static final int STYLEABLE_72_INDEX_9 = 9;

	/**
	 * Twelve ids with no constants; 2130969780 at position 9 is the id missing from STYLEABLE_12.
	 */
	public static final int[] STYLEABLE_73 = new int[]{16843237, 2130968740, 2130968809, 2130968811, 2130968812, 2130968813,
			2130969677, 2130969720, 2130969723, 2130969780, 2130969786, 2130969787};

	/**
	 * Same two ids as STYLEABLE_76, in separate arrays with their own constants of equal value.
	 */
	public static final int[] STYLEABLE_74 = new int[]{2130968733, 2130969987};
	public static final int STYLEABLE_74_INDEX_0 = 0;
	public static final int STYLEABLE_74_INDEX_1 = 1;

	/**
	 * Four ids with no constants, 2130969006 to 2130969011 with gaps.
	 */
	public static final int[] STYLEABLE_75 = new int[]{2130969006, 2130969008, 2130969009, 2130969011};

	/**
	 * Holds the same contents as STYLEABLE_74, but in a distinct array object.
	 */
	public static final int[] STYLEABLE_76 = new int[]{2130968733, 2130969987};
	public static final int STYLEABLE_76_INDEX_0 = 0;
	public static final int STYLEABLE_76_INDEX_1 = 1;

	/**
	 * Exactly the pair 2130969720 and 2130969723, named here at 0 and 1, which several larger
	 * arrays hold without constants.
	 */
	public static final int[] STYLEABLE_77 = new int[]{2130969720, 2130969723};
	public static final int STYLEABLE_77_INDEX_0 = 0;
	public static final int STYLEABLE_77_INDEX_1 = 1;

	/**
	 * Three ids, all named. They differ from STYLEABLE_79 only at position 0, where this array has
	 * 16843958 and that one has 16842804.
	 */
	public static final int[] STYLEABLE_78 = new int[]{16843958, 16844159, 2130969395};
	public static final int STYLEABLE_78_INDEX_0 = 0;
	public static final int STYLEABLE_78_INDEX_1 = 1;
	public static final int STYLEABLE_78_INDEX_2 = 2;

	/**
	 * Three ids, all named, sharing positions 1 and 2 with STYLEABLE_78.
	 */
	public static final int[] STYLEABLE_79 = new int[]{16842804, 16844159, 2130969395};
	public static final int STYLEABLE_79_INDEX_0 = 0;
	public static final int STYLEABLE_79_INDEX_1 = 1;
	public static final int STYLEABLE_79_INDEX_2 = 2;

	/**
	 * Two ids with no constants.
	 */
	public static final int[] STYLEABLE_80 = new int[]{2130968848, 2130969308};

	/**
	 * Three ids, all named. 2130969527 at position 0 here is at position 8 of STYLEABLE_21.
	 */
	public static final int[] STYLEABLE_81 = new int[]{2130969527, 2130969795, 2130969938};
	public static final int STYLEABLE_81_INDEX_0 = 0;
	public static final int STYLEABLE_81_INDEX_1 = 1;
	public static final int STYLEABLE_81_INDEX_2 = 2;

	/**
	 * Six ids with no constants. Its first five also appear in STYLEABLE_83, but 16843232 does
	 * not.
	 */
	public static final int[] STYLEABLE_82 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

	/**
	 * Twenty-three ids with no constants; 2130968591 sits at position 13.
	 */
	public static final int[] STYLEABLE_83 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
			16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613,
			2130968628, 2130968921, 2130969240, 2130969241, 2130969538, 2130969728, 2130969958};

	/**
	 * Nine ids; positions 1 to 6 hold the consecutive ids 16843052 to 16843057.
	 */
	public static final int[] STYLEABLE_84 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057,
			2130969642, 2130969788};

	/**
	 * Six consecutive ids, 2130969489 to 2130969494.
	 */
	public static final int[] STYLEABLE_85 = new int[]{2130969489, 2130969490, 2130969491, 2130969492, 2130969493, 2130969494};

	/**
	 * Ten ids with no constants, from 2130968630 to 2130969975.
	 */
	public static final int[] STYLEABLE_86 = new int[]{2130968630, 2130968631, 2130969019, 2130969517, 2130969519, 2130969578,
			2130969646, 2130969647, 2130969648, 2130969975};

	/**
	 * Two ids with no constants.
	 */
	public static final int[] STYLEABLE_87 = new int[]{2130969540, 2130969543};

	/**
	 * Six ids with no constants.
	 */
	public static final int[] STYLEABLE_88 = new int[]{2130968635, 2130968958, 2130969316, 2130969495, 2130969518, 2130969732};

	/**
	 * Two ids with no constants.
	 */
	public static final int[] STYLEABLE_89 = new int[]{2130968977, 2130969317};

	/**
	 * Three consecutive ids, 2130969844 to 2130969846. The id just below, 2130969843, is position
	 * 1 of STYLEABLE_95.
	 */
	public static final int[] STYLEABLE_90 = new int[]{2130969844, 2130969845, 2130969846};

	/**
	 * Five ids, with 16843173 at position 2.
	 */
	public static final int[] STYLEABLE_91 = new int[]{16843093, 16843097, 16843173, 2130969416, 2130969720};

	/**
	 * Fourteen ids with no constants; 2130969041 is at position 1.
	 */
	public static final int[] STYLEABLE_92 = new int[]{2130968661, 2130969041, 2130969275, 2130969276, 2130969281, 2130969282,
			2130969286, 2130969287, 2130969288, 2130969300, 2130969301, 2130969302, 2130969313, 2130969480};

	/**
	 * Three ids. 2130969208 at position 0 here is at position 9 of STYLEABLE_94.
	 */
	public static final int[] STYLEABLE_93 = new int[]{2130969208, 2130969284, 2130969481};

	/**
	 * Thirty-four ids. The constants cover 0 to 26 and 29 to 33, while positions 27 and 28 hold
	 * 2130969720 and 2130969723 and have none.
	 */
	public static final int[] STYLEABLE_94 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968693, 2130969008,
			2130969009, 2130969030, 2130969041, 2130969208, 2130969276, 2130969278, 2130969280, 2130969281,
			2130969282, 2130969283, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294,
			2130969295, 2130969299, 2130969302, 2130969303, 2130969480, 2130969720, 2130969723, 2130969789,
			2130969790, 2130969791, 2130969792, 2130969959};
	public static final int STYLEABLE_94_INDEX_0 = 0;
	public static final int STYLEABLE_94_INDEX_1 = 1;
	public static final int STYLEABLE_94_INDEX_2 = 2;
	public static final int STYLEABLE_94_INDEX_3 = 3;
	public static final int STYLEABLE_94_INDEX_4 = 4;
	public static final int STYLEABLE_94_INDEX_5 = 5;
	public static final int STYLEABLE_94_INDEX_6 = 6;
	public static final int STYLEABLE_94_INDEX_7 = 7;
	public static final int STYLEABLE_94_INDEX_8 = 8;
	public static final int STYLEABLE_94_INDEX_9 = 9;
	public static final int STYLEABLE_94_INDEX_10 = 10;
	public static final int STYLEABLE_94_INDEX_11 = 11;
	public static final int STYLEABLE_94_INDEX_12 = 12;
	public static final int STYLEABLE_94_INDEX_13 = 13;
	public static final int STYLEABLE_94_INDEX_14 = 14;
	public static final int STYLEABLE_94_INDEX_15 = 15;
	public static final int STYLEABLE_94_INDEX_16 = 16;
	public static final int STYLEABLE_94_INDEX_17 = 17;
	public static final int STYLEABLE_94_INDEX_18 = 18;
	public static final int STYLEABLE_94_INDEX_19 = 19;
	public static final int STYLEABLE_94_INDEX_20 = 20;
	public static final int STYLEABLE_94_INDEX_21 = 21;
	public static final int STYLEABLE_94_INDEX_22 = 22;
	public static final int STYLEABLE_94_INDEX_23 = 23;
	public static final int STYLEABLE_94_INDEX_24 = 24;
	public static final int STYLEABLE_94_INDEX_25 = 25;
	public static final int STYLEABLE_94_INDEX_26 = 26;
	public static final int STYLEABLE_94_INDEX_29 = 29;
	public static final int STYLEABLE_94_INDEX_30 = 30;
	public static final int STYLEABLE_94_INDEX_31 = 31;
	public static final int STYLEABLE_94_INDEX_32 = 32;
	public static final int STYLEABLE_94_INDEX_33 = 33;

	/**
	 * Two ids with no constants.
	 */
	public static final int[] STYLEABLE_95 = new int[]{2130968845, 2130969843};

	/**
	 * Nineteen ids with no constants; the last three, 2130969960 to 2130969962, are consecutive.
	 */
	public static final int[] STYLEABLE_96 = new int[]{2130968643, 2130969016, 2130969017, 2130969018, 2130969394, 2130969454,
			2130969461, 2130969523, 2130969532, 2130969545, 2130969678, 2130969764, 2130969765, 2130969766,
			2130969767, 2130969768, 2130969960, 2130969961, 2130969962};

	/**
	 * Three ids with no constants.
	 */
	public static final int[] STYLEABLE_97 = new int[]{16843126, 16843465, 2130969557};

	/**
	 * A single id, at position 0.
	 */
	public static final int[] STYLEABLE_98 = new int[]{2130969777};

	/**
	 * Five ids, holding at position 2 the id 2130969358 that STYLEABLE_61 lacks.
	 */
	public static final int[] STYLEABLE_99 = new int[]{16842972, 16843551, 2130969358, 2130969518, 2130969999};

	/**
	 * A single id, named by the constant below as position 0.
	 */
	public static final int[] STYLEABLE_100 = new int[]{2130969445};
	public static final int STYLEABLE_100_INDEX_0 = 0;

	/**
	 * Two ids with no constants.
	 */
	public static final int[] STYLEABLE_101 = new int[]{2130969486, 2130969990};

	/**
	 * Two ids with no constants.
	 */
	public static final int[] STYLEABLE_102 = new int[]{2130969562, 2130969568};

	/**
	 * Twelve ids with no constants; positions 3 to 7 are the consecutive ids 2130969095 to
	 * 2130969099.
	 */
	public static final int[] STYLEABLE_103 = new int[]{16842948, 16842987, 16842993, 2130969095, 2130969096, 2130969097,
			2130969098, 2130969099, 2130969318, 2130969674, 2130969759, 2130969770};

	/**
	 * A single id, so its constant can only be 0.
	 */
	public static final int[] STYLEABLE_104 = new int[]{2130969269};
	public static final int STYLEABLE_104_INDEX_0 = 0;

	/**
	 * A single id, with position 0 named below.
	 */
	public static final int[] STYLEABLE_105 = new int[]{2130968683};
	public static final int STYLEABLE_105_INDEX_0 = 0;

	/**
	 * Seventeen ids with no constants, including 16843296 at position 2.
	 */
	public static final int[] STYLEABLE_106 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968850, 2130968912,
			2130968978, 2130969153, 2130969242, 2130969315, 2130969649, 2130969650, 2130969700, 2130969701,
			2130969793, 2130969802, 2130970000};

	/**
	 * Ten ids, all named. They run from 2130968940 with 2130968945 skipped, so
	 * STYLEABLE_107_INDEX_5 selects 2130968946. The skipped id sits at position 8 of STYLEABLE_69.
	 */
	public static final int[] STYLEABLE_107 = new int[]{2130968940, 2130968941, 2130968942, 2130968943, 2130968944, 2130968946,
			2130968947, 2130968948, 2130968949, 2130968950};
	public static final int STYLEABLE_107_INDEX_0 = 0;
	public static final int STYLEABLE_107_INDEX_1 = 1;
	public static final int STYLEABLE_107_INDEX_2 = 2;
	public static final int STYLEABLE_107_INDEX_3 = 3;
	public static final int STYLEABLE_107_INDEX_4 = 4;
	public static final int STYLEABLE_107_INDEX_5 = 5;
	public static final int STYLEABLE_107_INDEX_6 = 6;
	public static final int STYLEABLE_107_INDEX_7 = 7;
	public static final int STYLEABLE_107_INDEX_8 = 8;
	public static final int STYLEABLE_107_INDEX_9 = 9;

	/**
	 * Eleven ids. Positions 0 to 6 are the consecutive ids 2130968928 to 2130968934, followed by
	 * four ids also found in STYLEABLE_73.
	 */
	public static final int[] STYLEABLE_108 = new int[]{2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933,
			2130968934, 2130969720, 2130969723, 2130969786, 2130969787};

	/**
	 * Twenty-two ids with no constants.
	 */
	public static final int[] STYLEABLE_109 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969206,
			2130969207, 2130969311, 2130969312, 2130969915, 2130969916, 2130969917, 2130969918, 2130969919,
			2130969927, 2130969928, 2130969929, 2130969933, 2130969965, 2130969966, 2130969967, 2130969969};

	/**
	 * Three consecutive ids, 2130969756 to 2130969758.
	 */
	public static final int[] STYLEABLE_110 = new int[]{2130969756, 2130969757, 2130969758};

	/**
	 * Eight ids, all named; 2130969041 is at position 6.
	 */
	public static final int[] STYLEABLE_111 = new int[]{16843039, 2130968612, 2130968632, 2130968658, 2130968661, 2130968662,
			2130969041, 2130969455};
	public static final int STYLEABLE_111_INDEX_0 = 0;
	public static final int STYLEABLE_111_INDEX_1 = 1;
	public static final int STYLEABLE_111_INDEX_2 = 2;
	public static final int STYLEABLE_111_INDEX_3 = 3;
	public static final int STYLEABLE_111_INDEX_4 = 4;
	public static final int STYLEABLE_111_INDEX_5 = 5;
	public static final int STYLEABLE_111_INDEX_6 = 6;
	public static final int STYLEABLE_111_INDEX_7 = 7;

	/**
	 * Five ids with no constants.
	 */
	public static final int[] STYLEABLE_112 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969622};

	/**
	 * Two ids. 2130968919 at position 1 also opens STYLEABLE_129.
	 */
	public static final int[] STYLEABLE_113 = new int[]{16842960, 2130968919};

	/**
	 * Holds the same six ids as STYLEABLE_8, but in a separate array object.
	 */
	public static final int[] STYLEABLE_114 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

	/**
	 * A single id that also closes STYLEABLE_9 and opens STYLEABLE_10.
	 */
	public static final int[] STYLEABLE_115 = new int[]{16843161};

	/**
	 * A single id with no constant.
	 */
	public static final int[] STYLEABLE_116 = new int[]{2130968984};

	/**
	 * Fourteen ids with no constants, from 16843044 to 2130969972.
	 */
	public static final int[] STYLEABLE_117 = new int[]{16843044, 16843045, 16843074, 2130969734, 2130969763, 2130969807,
			2130969808, 2130969812, 2130969920, 2130969921, 2130969922, 2130969964, 2130969971, 2130969972};

	/**
	 * A single id that is position 1 of both STYLEABLE_74 and STYLEABLE_76.
	 */
	public static final int[] STYLEABLE_118 = new int[]{2130969987};

	/**
	 * Three ids; 16842994 at position 1 matches STYLEABLE_133.
	 */
	public static final int[] STYLEABLE_119 = new int[]{16842754, 16842994, 16843087};

	/**
	 * Twenty-six ids, all named. Up to position 21 the id equals 2130969815 plus the position.
	 * Then 2130969837 and 2130969839 are skipped, so position 22 holds 2130969838 and position 25
	 * holds 2130969842.
	 */
	public static final int[] STYLEABLE_120 = new int[]{2130969815, 2130969816, 2130969817, 2130969818, 2130969819, 2130969820,
			2130969821, 2130969822, 2130969823, 2130969824, 2130969825, 2130969826, 2130969827, 2130969828,
			2130969829, 2130969830, 2130969831, 2130969832, 2130969833, 2130969834, 2130969835, 2130969836,
			2130969838, 2130969840, 2130969841, 2130969842};
	public static final int STYLEABLE_120_INDEX_0 = 0;
	public static final int STYLEABLE_120_INDEX_1 = 1;
	public static final int STYLEABLE_120_INDEX_2 = 2;
	public static final int STYLEABLE_120_INDEX_3 = 3;
	public static final int STYLEABLE_120_INDEX_4 = 4;
	public static final int STYLEABLE_120_INDEX_5 = 5;
	public static final int STYLEABLE_120_INDEX_6 = 6;
	public static final int STYLEABLE_120_INDEX_7 = 7;
	public static final int STYLEABLE_120_INDEX_8 = 8;
	public static final int STYLEABLE_120_INDEX_9 = 9;
	public static final int STYLEABLE_120_INDEX_10 = 10;
	public static final int STYLEABLE_120_INDEX_11 = 11;
	public static final int STYLEABLE_120_INDEX_12 = 12;
	public static final int STYLEABLE_120_INDEX_13 = 13;
	public static final int STYLEABLE_120_INDEX_14 = 14;
	public static final int STYLEABLE_120_INDEX_15 = 15;
	public static final int STYLEABLE_120_INDEX_16 = 16;
	public static final int STYLEABLE_120_INDEX_17 = 17;
	public static final int STYLEABLE_120_INDEX_18 = 18;
	public static final int STYLEABLE_120_INDEX_19 = 19;
	public static final int STYLEABLE_120_INDEX_20 = 20;
	public static final int STYLEABLE_120_INDEX_21 = 21;
	public static final int STYLEABLE_120_INDEX_22 = 22;
	public static final int STYLEABLE_120_INDEX_23 = 23;
	public static final int STYLEABLE_120_INDEX_24 = 24;
	public static final int STYLEABLE_120_INDEX_25 = 25;

	/**
	 * Sixteen ids. The constants cover 0 to 10 plus 12 and 14, while positions 11 (16844165), 13
	 * (2130969145) and 15 (2130969902) have none.
	 */
	public static final int[] STYLEABLE_121 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
			16843106, 16843107, 16843108, 16843692, 16844165, 2130969136, 2130969145, 2130969847, 2130969902};
	public static final int STYLEABLE_121_INDEX_0 = 0;
	public static final int STYLEABLE_121_INDEX_1 = 1;
	public static final int STYLEABLE_121_INDEX_2 = 2;
	public static final int STYLEABLE_121_INDEX_3 = 3;
	public static final int STYLEABLE_121_INDEX_4 = 4;
	public static final int STYLEABLE_121_INDEX_5 = 5;
	public static final int STYLEABLE_121_INDEX_6 = 6;
	public static final int STYLEABLE_121_INDEX_7 = 7;
	public static final int STYLEABLE_121_INDEX_8 = 8;
	public static final int STYLEABLE_121_INDEX_9 = 9;
	public static final int STYLEABLE_121_INDEX_10 = 10;
	public static final int STYLEABLE_121_INDEX_12 = 12;
	public static final int STYLEABLE_121_INDEX_14 = 14;

	/**
	 * A single id, with position 0 named below.
	 */
	public static final int[] STYLEABLE_122 = new int[]{2130969897};
	public static final int STYLEABLE_122_INDEX_0 = 0;

	/**
	 * Sixty-five ids. The constants cover 0 to 54 and 57 to 64, while positions 55 and 56 hold
	 * 2130969720 and 2130969723 and have none.
	 */
	public static final int[] STYLEABLE_123 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 2130968697,
			2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705,
			2130968706, 2130968707, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956,
			2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969059, 2130969060,
			2130969061, 2130969062, 2130969063, 2130969065, 2130969066, 2130969069, 2130969212, 2130969213,
			2130969214, 2130969215, 2130969223, 2130969224, 2130969225, 2130969226, 2130969573, 2130969574,
			2130969575, 2130969576, 2130969577, 2130969589, 2130969590, 2130969591, 2130969639, 2130969640,
			2130969641, 2130969720, 2130969723, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776,
			2130969799, 2130969800, 2130969801};
	public static final int STYLEABLE_123_INDEX_0 = 0;
	public static final int STYLEABLE_123_INDEX_1 = 1;
	public static final int STYLEABLE_123_INDEX_2 = 2;
	public static final int STYLEABLE_123_INDEX_3 = 3;
	public static final int STYLEABLE_123_INDEX_4 = 4;
	public static final int STYLEABLE_123_INDEX_5 = 5;
	public static final int STYLEABLE_123_INDEX_6 = 6;
	public static final int STYLEABLE_123_INDEX_7 = 7;
	public static final int STYLEABLE_123_INDEX_8 = 8;
	public static final int STYLEABLE_123_INDEX_9 = 9;
	public static final int STYLEABLE_123_INDEX_10 = 10;
	public static final int STYLEABLE_123_INDEX_11 = 11;
	public static final int STYLEABLE_123_INDEX_12 = 12;
	public static final int STYLEABLE_123_INDEX_13 = 13;
	public static final int STYLEABLE_123_INDEX_14 = 14;
	public static final int STYLEABLE_123_INDEX_15 = 15;
	public static final int STYLEABLE_123_INDEX_16 = 16;
	public static final int STYLEABLE_123_INDEX_17 = 17;
	public static final int STYLEABLE_123_INDEX_18 = 18;
	public static final int STYLEABLE_123_INDEX_19 = 19;
	public static final int STYLEABLE_123_INDEX_20 = 20;
	public static final int STYLEABLE_123_INDEX_21 = 21;
	public static final int STYLEABLE_123_INDEX_22 = 22;
	public static final int STYLEABLE_123_INDEX_23 = 23;
	public static final int STYLEABLE_123_INDEX_24 = 24;
	public static final int STYLEABLE_123_INDEX_25 = 25;
	public static final int STYLEABLE_123_INDEX_26 = 26;
	public static final int STYLEABLE_123_INDEX_27 = 27;
	public static final int STYLEABLE_123_INDEX_28 = 28;
	public static final int STYLEABLE_123_INDEX_29 = 29;
	public static final int STYLEABLE_123_INDEX_30 = 30;
	public static final int STYLEABLE_123_INDEX_31 = 31;
	public static final int STYLEABLE_123_INDEX_32 = 32;
	public static final int STYLEABLE_123_INDEX_33 = 33;
	public static final int STYLEABLE_123_INDEX_34 = 34;
	public static final int STYLEABLE_123_INDEX_35 = 35;
	public static final int STYLEABLE_123_INDEX_36 = 36;
	public static final int STYLEABLE_123_INDEX_37 = 37;
	public static final int STYLEABLE_123_INDEX_38 = 38;
	public static final int STYLEABLE_123_INDEX_39 = 39;
	public static final int STYLEABLE_123_INDEX_40 = 40;
	public static final int STYLEABLE_123_INDEX_41 = 41;
	public static final int STYLEABLE_123_INDEX_42 = 42;
	public static final int STYLEABLE_123_INDEX_43 = 43;
	public static final int STYLEABLE_123_INDEX_44 = 44;
	public static final int STYLEABLE_123_INDEX_45 = 45;
	public static final int STYLEABLE_123_INDEX_46 = 46;
	public static final int STYLEABLE_123_INDEX_47 = 47;
	public static final int STYLEABLE_123_INDEX_48 = 48;
	public static final int STYLEABLE_123_INDEX_49 = 49;
	public static final int STYLEABLE_123_INDEX_50 = 50;
	public static final int STYLEABLE_123_INDEX_51 = 51;
	public static final int STYLEABLE_123_INDEX_52 = 52;
	public static final int STYLEABLE_123_INDEX_53 = 53;
	public static final int STYLEABLE_123_INDEX_54 = 54;
	public static final int STYLEABLE_123_INDEX_57 = 57;
	public static final int STYLEABLE_123_INDEX_58 = 58;
	public static final int STYLEABLE_123_INDEX_59 = 59;
	public static final int STYLEABLE_123_INDEX_60 = 60;
	public static final int STYLEABLE_123_INDEX_61 = 61;
	public static final int STYLEABLE_123_INDEX_62 = 62;
	public static final int STYLEABLE_123_INDEX_63 = 63;
	public static final int STYLEABLE_123_INDEX_64 = 64;

	/**
	 * Three ids, all named, starting with 16842804.
	 */
	public static final int[] STYLEABLE_124 = new int[]{16842804, 2130969054, 2130969055};
	public static final int STYLEABLE_124_INDEX_0 = 0;
	public static final int STYLEABLE_124_INDEX_1 = 1;
	public static final int STYLEABLE_124_INDEX_2 = 2;

	/**
	 * Thirty ids with no constants. Positions 5 to 10 repeat the consecutive ids 2130968923 to
	 * 2130968927 found at positions 4 to 8 of STYLEABLE_1, together with 2130968922.
	 */
	public static final int[] STYLEABLE_125 = new int[]{16842927, 16843072, 2130968727, 2130968859, 2130968860, 2130968922,
			2130968923, 2130968924, 2130968925, 2130968926, 2130968927, 2130969413, 2130969414, 2130969456,
			2130969480, 2130969525, 2130969526, 2130969622, 2130969794, 2130969796, 2130969797, 2130969937,
			2130969941, 2130969942, 2130969943, 2130969944, 2130969945, 2130969946, 2130969948, 2130969949};

	/**
	 * Eight ids with no constants; the last one, 2130968661, also appears in STYLEABLE_21 at
	 * position 0.
	 */
	public static final int[] STYLEABLE_126 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087,
			2130968661};

	/**
	 * Twelve ids with no constants; positions 0 to 8 are the consecutive ids 16843552 to 16843560.
	 */
	public static final int[] STYLEABLE_127 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
			16843559, 16843560, 16843770, 16843840, 2130969973};

	/**
	 * Eleven ids with no constants, starting with 16842960.
	 */
	public static final int[] STYLEABLE_128 = new int[]{16842960, 2130968650, 2130968915, 2130968916, 2130969035, 2130969317,
			2130969515, 2130969578, 2130969771, 2130969974, 2130969976};

	/**
	 * Five ids. After 2130968919, positions 1 to 4 are the consecutive ids 2130969662 to
	 * 2130969665.
	 */
	public static final int[] STYLEABLE_129 = new int[]{2130968919, 2130969662, 2130969663, 2130969664, 2130969665};

	/**
	 * Five ids with no constants.
	 */
	public static final int[] STYLEABLE_130 = new int[]{16842752, 16842970, 2130969564, 2130969567, 2130969912};

	/**
	 * Three ids: 16842964 and then 2130968661 and 2130968662, which are consecutive.
	 */
	public static final int[] STYLEABLE_131 = new int[]{16842964, 2130968661, 2130968662};

	/**
	 * A single id, 16842948, which also opens STYLEABLE_35, STYLEABLE_36, STYLEABLE_38,
	 * STYLEABLE_61 and STYLEABLE_103 and is position 1 of STYLEABLE_62.
	 */
	public static final int[] STYLEABLE_132 = new int[]{16842948};

	/**
	 * Three ids with no constants; the last two, 16842994 and 16842995, are consecutive.
	 */
	public static final int[] STYLEABLE_133 = new int[]{16842960, 16842994, 16842995};
}
