/*
 * Declares a holder of fixed numbers with no methods or logic: a run of int constants, ID_1
 * through ID_409, followed by 71 int arrays, ARRAY_1 through ARRAY_71. Readers pick a constant by
 * name or read an array element by index; nothing in the class does either itself. The scalar
 * constants are small, from 0 to 74, and many names share a value. The arrays hold much larger
 * values, several arrays share values, and some arrays are wholly contained in others.
 */
package app.res;

/**
 * Being final with no declared constructor, the class still gets Java's implicit public
 * no-argument constructor, so it can be instantiated even though it has no instance members; every
 * field is static and is reached through the class name.
 */
public final class ResourceIds
{
	/**
	 * Each ID constant is a static final int set from a literal, which makes it a compile-time
	 * constant: the compiler copies the value into every class that uses it, so changing a number
	 * here does not reach callers until they are recompiled too, and reading one of these
	 * constants does not by itself trigger initialization of this class. Values repeat; ID_6 and
	 * ID_10 are both 3, so those two names cannot both be case labels in one switch, and a
	 * comparison against one cannot tell it from the other.
	 */
	public static final int ID_1 = 19;
	public static final int ID_2 = 11;
	public static final int ID_3 = 1;
	public static final int ID_4 = 2;
	public static final int ID_5 = 5;
	public static final int ID_6 = 3;
	public static final int ID_7 = 49;
	public static final int ID_8 = 20;
	public static final int ID_9 = 12;
	public static final int ID_10 = 3;
	public static final int ID_11 = 6;
	public static final int ID_12 = 4;
	/**
	 * ID_13 is the first of many names in this run set to 0, along with ID_18, ID_24, ID_29 and
	 * others further down, so a 0 read from any of them carries no sign of which name it came
	 * from.
	 */
	public static final int ID_13 = 0;
	public static final int ID_14 = 50;
	public static final int ID_15 = 21;
	public static final int ID_16 = 13;
	public static final int ID_17 = 4;
	public static final int ID_18 = 0;
	public static final int ID_19 = 7;
	public static final int ID_20 = 5;
	public static final int ID_21 = 51;
	public static final int ID_22 = 22;
	public static final int ID_23 = 14;
	public static final int ID_24 = 0;
	public static final int ID_25 = 5;
	public static final int ID_26 = 1;
	public static final int ID_27 = 8;
	public static final int ID_28 = 6;
	public static final int ID_29 = 0;
	public static final int ID_30 = 52;
	public static final int ID_31 = 23;
	public static final int ID_32 = 15;
	public static final int ID_33 = 2;
	public static final int ID_34 = 9;
	public static final int ID_35 = 1;
	public static final int ID_36 = 53;
	public static final int ID_37 = 24;
	public static final int ID_38 = 16;
	public static final int ID_39 = 0;
	public static final int ID_40 = 3;
	public static final int ID_41 = 10;
	public static final int ID_42 = 2;
	public static final int ID_43 = 54;
	public static final int ID_44 = 25;
	public static final int ID_45 = 17;
	public static final int ID_46 = 0;
	public static final int ID_47 = 2;
	public static final int ID_48 = 11;
	public static final int ID_49 = 3;
	public static final int ID_50 = 55;
	public static final int ID_51 = 26;
	public static final int ID_52 = 18;
	public static final int ID_53 = 1;
	public static final int ID_54 = 4;
	public static final int ID_55 = 0;
	public static final int ID_56 = 12;
	public static final int ID_57 = 0;
	public static final int ID_58 = 4;
	public static final int ID_59 = 56;
	public static final int ID_60 = 27;
	public static final int ID_61 = 19;
	public static final int ID_62 = 7;
	public static final int ID_63 = 1;
	public static final int ID_64 = 13;
	public static final int ID_65 = 1;
	public static final int ID_66 = 5;
	public static final int ID_67 = 57;
	public static final int ID_68 = 20;
	public static final int ID_69 = 0;
	public static final int ID_70 = 14;
	public static final int ID_71 = 2;
	public static final int ID_72 = 6;
	public static final int ID_73 = 58;
	public static final int ID_74 = 21;
	public static final int ID_75 = 1;
	public static final int ID_76 = 1;
	public static final int ID_77 = 0;
	public static final int ID_78 = 15;
	public static final int ID_79 = 3;
	public static final int ID_80 = 7;
	public static final int ID_81 = 59;
	public static final int ID_82 = 22;
	public static final int ID_83 = 2;
	public static final int ID_84 = 2;
	public static final int ID_85 = 1;
	public static final int ID_86 = 16;
	public static final int ID_87 = 4;
	public static final int ID_88 = 8;
	public static final int ID_89 = 60;
	public static final int ID_90 = 0;
	public static final int ID_91 = 23;
	public static final int ID_92 = 3;
	public static final int ID_93 = 17;
	public static final int ID_94 = 5;
	public static final int ID_95 = 9;
	public static final int ID_96 = 61;
	public static final int ID_97 = 2;
	public static final int ID_98 = 24;
	public static final int ID_99 = 4;
	public static final int ID_100 = 0;
	public static final int ID_101 = 18;
	public static final int ID_102 = 6;
	public static final int ID_103 = 10;
	public static final int ID_104 = 62;
	public static final int ID_105 = 25;
	public static final int ID_106 = 5;
	public static final int ID_107 = 1;
	public static final int ID_108 = 19;
	public static final int ID_109 = 7;
	public static final int ID_110 = 11;
	public static final int ID_111 = 65;
	public static final int ID_112 = 0;
	public static final int ID_113 = 26;
	public static final int ID_114 = 7;
	public static final int ID_115 = 20;
	public static final int ID_116 = 8;
	public static final int ID_117 = 12;
	public static final int ID_118 = 66;
	public static final int ID_119 = 1;
	public static final int ID_120 = 27;
	public static final int ID_121 = 8;
	public static final int ID_122 = 21;
	public static final int ID_123 = 9;
	public static final int ID_124 = 13;
	public static final int ID_125 = 67;
	public static final int ID_126 = 2;
	public static final int ID_127 = 28;
	public static final int ID_128 = 9;
	public static final int ID_129 = 0;
	public static final int ID_130 = 22;
	public static final int ID_131 = 14;
	public static final int ID_132 = 68;
	public static final int ID_133 = 3;
	public static final int ID_134 = 29;
	public static final int ID_135 = 0;
	public static final int ID_136 = 10;
	public static final int ID_137 = 1;
	public static final int ID_138 = 23;
	public static final int ID_139 = 0;
	public static final int ID_140 = 15;
	public static final int ID_141 = 69;
	public static final int ID_142 = 4;
	public static final int ID_143 = 30;
	public static final int ID_144 = 1;
	public static final int ID_145 = 2;
	public static final int ID_146 = 16;
	public static final int ID_147 = 70;
	public static final int ID_148 = 5;
	public static final int ID_149 = 31;
	public static final int ID_150 = 2;
	public static final int ID_151 = 0;
	public static final int ID_152 = 3;
	public static final int ID_153 = 17;
	public static final int ID_154 = 71;
	public static final int ID_155 = 6;
	public static final int ID_156 = 32;
	public static final int ID_157 = 3;
	public static final int ID_158 = 1;
	public static final int ID_159 = 4;
	public static final int ID_160 = 0;
	public static final int ID_161 = 18;
	public static final int ID_162 = 72;
	public static final int ID_163 = 7;
	public static final int ID_164 = 33;
	public static final int ID_165 = 4;
	public static final int ID_166 = 2;
	public static final int ID_167 = 0;
	public static final int ID_168 = 1;
	public static final int ID_169 = 19;
	public static final int ID_170 = 73;
	public static final int ID_171 = 8;
	public static final int ID_172 = 34;
	public static final int ID_173 = 5;
	public static final int ID_174 = 3;
	public static final int ID_175 = 0;
	public static final int ID_176 = 2;
	public static final int ID_177 = 20;
	/**
	 * 74, held here, is the largest value in the ID run and 0 the smallest, so every ID constant
	 * fits in a byte without loss, and an array read at index ID_178 needs at least 75 elements to
	 * avoid ArrayIndexOutOfBoundsException.
	 */
	public static final int ID_178 = 74;
	public static final int ID_179 = 9;
	public static final int ID_180 = 35;
	public static final int ID_181 = 6;
	public static final int ID_182 = 4;
	public static final int ID_183 = 1;
	public static final int ID_184 = 21;
	public static final int ID_185 = 10;
	public static final int ID_186 = 36;
	public static final int ID_187 = 5;
	public static final int ID_188 = 2;
	public static final int ID_189 = 0;
	public static final int ID_190 = 22;
	public static final int ID_191 = 0;
	public static final int ID_192 = 11;
	public static final int ID_193 = 37;
	public static final int ID_194 = 0;
	public static final int ID_195 = 6;
	public static final int ID_196 = 0;
	public static final int ID_197 = 1;
	public static final int ID_198 = 23;
	public static final int ID_199 = 1;
	public static final int ID_200 = 12;
	public static final int ID_201 = 39;
	public static final int ID_202 = 1;
	public static final int ID_203 = 7;
	public static final int ID_204 = 2;
	public static final int ID_205 = 24;
	public static final int ID_206 = 2;
	public static final int ID_207 = 13;
	public static final int ID_208 = 40;
	public static final int ID_209 = 2;
	public static final int ID_210 = 8;
	public static final int ID_211 = 0;
	public static final int ID_212 = 3;
	public static final int ID_213 = 25;
	public static final int ID_214 = 0;
	public static final int ID_215 = 14;
	public static final int ID_216 = 41;
	public static final int ID_217 = 3;
	public static final int ID_218 = 9;
	public static final int ID_219 = 1;
	public static final int ID_220 = 4;
	public static final int ID_221 = 26;
	public static final int ID_222 = 0;
	public static final int ID_223 = 1;
	public static final int ID_224 = 15;
	public static final int ID_225 = 4;
	public static final int ID_226 = 2;
	public static final int ID_227 = 0;
	public static final int ID_228 = 5;
	public static final int ID_229 = 27;
	public static final int ID_230 = 1;
	public static final int ID_231 = 2;
	public static final int ID_232 = 16;
	public static final int ID_233 = 0;
	public static final int ID_234 = 5;
	public static final int ID_235 = 0;
	public static final int ID_236 = 3;
	public static final int ID_237 = 1;
	public static final int ID_238 = 6;
	public static final int ID_239 = 28;
	public static final int ID_240 = 2;
	public static final int ID_241 = 17;
	public static final int ID_242 = 1;
	public static final int ID_243 = 6;
	public static final int ID_244 = 1;
	public static final int ID_245 = 4;
	public static final int ID_246 = 2;
	public static final int ID_247 = 7;
	public static final int ID_248 = 29;
	public static final int ID_249 = 3;
	public static final int ID_250 = 0;
	public static final int ID_251 = 18;
	public static final int ID_252 = 2;
	public static final int ID_253 = 7;
	public static final int ID_254 = 2;
	public static final int ID_255 = 3;
	public static final int ID_256 = 8;
	public static final int ID_257 = 30;
	public static final int ID_258 = 4;
	public static final int ID_259 = 1;
	public static final int ID_260 = 19;
	public static final int ID_261 = 3;
	public static final int ID_262 = 8;
	public static final int ID_263 = 3;
	public static final int ID_264 = 0;
	public static final int ID_265 = 4;
	public static final int ID_266 = 9;
	public static final int ID_267 = 31;
	public static final int ID_268 = 5;
	public static final int ID_269 = 2;
	public static final int ID_270 = 20;
	public static final int ID_271 = 4;
	public static final int ID_272 = 9;
	public static final int ID_273 = 4;
	public static final int ID_274 = 1;
	public static final int ID_275 = 5;
	public static final int ID_276 = 10;
	public static final int ID_277 = 32;
	public static final int ID_278 = 6;
	public static final int ID_279 = 3;
	public static final int ID_280 = 21;
	public static final int ID_281 = 5;
	public static final int ID_282 = 10;
	public static final int ID_283 = 5;
	public static final int ID_284 = 2;
	public static final int ID_285 = 6;
	public static final int ID_286 = 11;
	public static final int ID_287 = 33;
	public static final int ID_288 = 7;
	public static final int ID_289 = 4;
	public static final int ID_290 = 22;
	public static final int ID_291 = 6;
	public static final int ID_292 = 11;
	public static final int ID_293 = 6;
	public static final int ID_294 = 3;
	public static final int ID_295 = 7;
	public static final int ID_296 = 12;
	public static final int ID_297 = 34;
	public static final int ID_298 = 8;
	public static final int ID_299 = 5;
	public static final int ID_300 = 24;
	public static final int ID_301 = 12;
	public static final int ID_302 = 7;
	public static final int ID_303 = 4;
	public static final int ID_304 = 8;
	public static final int ID_305 = 13;
	public static final int ID_306 = 35;
	public static final int ID_307 = 6;
	public static final int ID_308 = 13;
	public static final int ID_309 = 11;
	public static final int ID_310 = 5;
	public static final int ID_311 = 9;
	public static final int ID_312 = 14;
	public static final int ID_313 = 36;
	public static final int ID_314 = 7;
	public static final int ID_315 = 0;
	public static final int ID_316 = 0;
	public static final int ID_317 = 14;
	public static final int ID_318 = 12;
	public static final int ID_319 = 6;
	public static final int ID_320 = 15;
	public static final int ID_321 = 37;
	public static final int ID_322 = 8;
	public static final int ID_323 = 1;
	public static final int ID_324 = 15;
	public static final int ID_325 = 7;
	public static final int ID_326 = 0;
	public static final int ID_327 = 16;
	public static final int ID_328 = 38;
	public static final int ID_329 = 9;
	public static final int ID_330 = 0;
	public static final int ID_331 = 16;
	public static final int ID_332 = 0;
	public static final int ID_333 = 8;
	public static final int ID_334 = 1;
	public static final int ID_335 = 17;
	public static final int ID_336 = 39;
	public static final int ID_337 = 10;
	public static final int ID_338 = 1;
	public static final int ID_339 = 0;
	public static final int ID_340 = 17;
	public static final int ID_341 = 1;
	public static final int ID_342 = 9;
	public static final int ID_343 = 2;
	public static final int ID_344 = 18;
	public static final int ID_345 = 40;
	public static final int ID_346 = 11;
	public static final int ID_347 = 3;
	public static final int ID_348 = 1;
	public static final int ID_349 = 18;
	public static final int ID_350 = 2;
	public static final int ID_351 = 10;
	public static final int ID_352 = 3;
	public static final int ID_353 = 19;
	public static final int ID_354 = 41;
	public static final int ID_355 = 12;
	public static final int ID_356 = 4;
	public static final int ID_357 = 2;
	public static final int ID_358 = 19;
	public static final int ID_359 = 3;
	public static final int ID_360 = 11;
	public static final int ID_361 = 4;
	public static final int ID_362 = 20;
	public static final int ID_363 = 42;
	public static final int ID_364 = 13;
	public static final int ID_365 = 5;
	public static final int ID_366 = 21;
	public static final int ID_367 = 4;
	public static final int ID_368 = 5;
	public static final int ID_369 = 21;
	public static final int ID_370 = 43;
	public static final int ID_371 = 14;
	public static final int ID_372 = 6;
	public static final int ID_373 = 22;
	public static final int ID_374 = 6;
	public static final int ID_375 = 0;
	public static final int ID_376 = 6;
	public static final int ID_377 = 22;
	public static final int ID_378 = 44;
	public static final int ID_379 = 15;
	public static final int ID_380 = 7;
	public static final int ID_381 = 23;
	public static final int ID_382 = 7;
	public static final int ID_383 = 1;
	public static final int ID_384 = 9;
	public static final int ID_385 = 23;
	public static final int ID_386 = 45;
	public static final int ID_387 = 16;
	public static final int ID_388 = 8;
	public static final int ID_389 = 8;
	public static final int ID_390 = 2;
	public static final int ID_391 = 10;
	public static final int ID_392 = 24;
	public static final int ID_393 = 46;
	public static final int ID_394 = 17;
	public static final int ID_395 = 9;
	public static final int ID_396 = 0;
	public static final int ID_397 = 9;
	public static final int ID_398 = 3;
	public static final int ID_399 = 25;
	public static final int ID_400 = 47;
	public static final int ID_401 = 18;
	public static final int ID_402 = 10;
	public static final int ID_403 = 0;
	public static final int ID_404 = 1;
	public static final int ID_405 = 10;
	public static final int ID_406 = 4;
	public static final int ID_407 = 2;
	public static final int ID_408 = 26;
	public static final int ID_409 = 48;
	
	/**
	 * Unlike the ID constants, the arrays are not compile-time constants: each is allocated once
	 * when the class is initialized, final fixes only the field's reference, and because reading
	 * an array field yields the same object every time, an element written through one reference
	 * is seen by every other reader of that field. ARRAY_1 has 9 elements, so valid indexes are 0
	 * to 8. Its values ascend, with the three below 16844100 at indexes 0 to 2 before the six
	 * above 2130969000.
	 */
	public static final int[] ARRAY_1 = new int[]
	{
		16842964, 16843919, 16844096, 2130969123, 2130969159, 2130969760, 2130969761, 2130969762,
		2130970332
	};
	
	/**
	 * ARRAY_2 has four elements, indexes 0 to 3, in ascending order; the values between its second
	 * and third elements, 2130970325 to 2130970327, are absent here but appear in ARRAY_36 and
	 * ARRAY_38.
	 */
	public static final int[] ARRAY_2 = new int[]
	{
		2130970323, 2130970324, 2130970328, 2130970329
	};
	
	/**
	 * ARRAY_3 holds three consecutive values, so the element at index i equals 2130969752 plus i;
	 * for i = 2 that gives 2130969754.
	 */
	public static final int[] ARRAY_3 = new int[]
	{
		2130969752, 2130969753, 2130969754
	};
	
	/**
	 * ARRAY_4 has 28 elements, indexes 0 to 27, all above 2130968000 and ascending; indexes 2 to 7
	 * hold the consecutive values 2130968679 to 2130968684, after which 2130968685 is skipped and
	 * index 8 holds 2130968686.
	 */
	public static final int[] ARRAY_4 = new int[]
	{
		2130968652, 2130968668, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684,
		2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693,
		2130968694, 2130968695, 2130968696, 2130969318, 2130969319, 2130969660, 2130969891, 2130969896,
		2130969982, 2130969984, 2130970616, 2130970617
	};
	
	/**
	 * ARRAY_5 has 16 elements with a single small value, 16843065, at index 0 followed by 15
	 * larger ones in ascending order; 2130969592 also occurs in ARRAY_27 and 2130970549 in
	 * ARRAY_61.
	 */
	public static final int[] ARRAY_5 = new int[]
	{
		16843065, 2130969301, 2130969589, 2130969592, 2130969598, 2130969906, 2130970253, 2130970257,
		2130970549, 2130970552, 2130970569, 2130970629, 2130970635, 2130970637, 2130970638, 2130970639
	};
	
	/**
	 * ARRAY_6 has 17 elements, indexes 0 to 16; indexes 3 to 9 hold the seven consecutive values
	 * 2130969193 to 2130969199, so within that span the element at index i is 2130969190 plus i.
	 */
	public static final int[] ARRAY_6 = new int[]
	{
		2130968621, 2130968677, 2130969123, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197,
		2130969198, 2130969199, 2130969305, 2130969902, 2130969971, 2130969998, 2130970000, 2130970001,
		2130970164
	};
	
	/**
	 * ARRAY_7 has five elements; its last two, 2130970229 and 2130970240, are the same adjacent
	 * pair that makes up all of ARRAY_41.
	 */
	public static final int[] ARRAY_7 = new int[]
	{
		16843072, 2130968984, 2130969620, 2130970229, 2130970240
	};
	
	/**
	 * ARRAY_8 has 25 elements, indexes 0 to 24; its first five values match the first five of
	 * ARRAY_60, and the three values of ARRAY_17, 2130968677, 2130969998 and 2130970005, all occur
	 * in it.
	 */
	public static final int[] ARRAY_8 = new int[]
	{
		16843039, 16843040, 16843840, 2130968677, 2130968705, 2130968706, 2130968707, 2130968708,
		2130968709, 2130968710, 2130968712, 2130968713, 2130968714, 2130968715, 2130969277, 2130969822,
		2130969823, 2130969824, 2130969998, 2130970000, 2130970001, 2130970005, 2130970229, 2130970240,
		2130970252
	};
	
	/**
	 * ARRAY_9 holds eleven consecutive values with no gaps, so the element at index i equals
	 * 2130968807 plus i, and index 10, the last valid one, holds 2130968817.
	 */
	public static final int[] ARRAY_9 = new int[]
	{
		2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814,
		2130968815, 2130968816, 2130968817
	};
	
	/**
	 * ARRAY_10 has 42 elements, indexes 0 to 41, in ascending order; the seven values below
	 * 16843300 sit at indexes 0 to 6, so a walk from index 7 onward sees only values above
	 * 2130968000.
	 */
	public static final int[] ARRAY_10 = new int[]
	{
		16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968827, 2130968828,
		2130968832, 2130968833, 2130968836, 2130968837, 2130968838, 2130968840, 2130968841, 2130968842,
		2130968843, 2130968844, 2130968845, 2130968846, 2130968851, 2130968852, 2130968853, 2130968855,
		2130968879, 2130968880, 2130968881, 2130968882, 2130968883, 2130968884, 2130968885, 2130969142,
		2130969302, 2130969357, 2130969362, 2130970177, 2130970229, 2130970240, 2130970264, 2130970457,
		2130970472
	};
	
	/**
	 * ARRAY_11 has seven elements; 2130970226 at index 4 and 2130970292 at index 6 also occur in
	 * ARRAY_33.
	 */
	public static final int[] ARRAY_11 = new int[]
	{
		2130968826, 2130968847, 2130968848, 2130968849, 2130970226, 2130970291, 2130970292
	};
	
	public static final int[] ARRAY_12 = new int[]
	{
		2130969588, 2130969591, 2130969593, 2130969595, 2130969597
	};
	
	public static final int[] ARRAY_13 = new int[]
	{
		2130968875, 2130968878
	};
	
	/**
	 * ARRAY_14 has three elements, and its middle one, 2130969863, is the sole element of
	 * ARRAY_52.
	 */
	public static final int[] ARRAY_14 = new int[]
	{
		2130968876, 2130969863, 2130970227
	};
	
	/**
	 * ARRAY_15 has 33 elements, indexes 0 to 32; indexes 0 to 5 hold the consecutive values
	 * 2130968891 to 2130968896, and indexes 7 to 17 hold eleven more consecutive values,
	 * 2130969170 to 2130969180.
	 */
	public static final int[] ARRAY_15 = new int[]
	{
		2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896, 2130969025, 2130969170,
		2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178,
		2130969179, 2130969180, 2130969192, 2130969268, 2130969895, 2130970210, 2130970212, 2130970333,
		2130970344, 2130970346, 2130970510, 2130970512, 2130970513, 2130970520, 2130970521, 2130970524,
		2130970528
	};
	
	public static final int[] ARRAY_16 = new int[]
	{
		2130969675, 2130969676
	};
	
	public static final int[] ARRAY_17 = new int[]
	{
		2130968677, 2130969998, 2130970005
	};
	
	/**
	 * ARRAY_18 has seven elements; 2130969302 and 2130970264 also occur in both ARRAY_10 and
	 * ARRAY_20.
	 */
	public static final int[] ARRAY_18 = new int[]
	{
		2130968890, 2130969123, 2130969182, 2130969183, 2130969302, 2130970264, 2130970280
	};
	
	public static final int[] ARRAY_19 = new int[]
	{
		2130968703, 2130968704
	};
	
	/**
	 * ARRAY_20 has 17 elements, indexes 0 to 16; its first value, 16842766, is also the first
	 * value of ARRAY_32, ARRAY_33, ARRAY_61 and ARRAY_69.
	 */
	public static final int[] ARRAY_20 = new int[]
	{
		16842766, 2130968677, 2130968678, 2130968727, 2130969123, 2130969142, 2130969200, 2130969201,
		2130969302, 2130969320, 2130969893, 2130970119, 2130970177, 2130970229, 2130970240, 2130970264,
		2130970608
	};
	
	/**
	 * ARRAY_21's only element, 2130968703, is also index 0 of ARRAY_19, so 0 is its only valid
	 * index and it matches the first element of that two-element array.
	 */
	public static final int[] ARRAY_21 = new int[]
	{
		2130968703
	};
	
	/**
	 * ARRAY_22 shares its last four values, 2130969820 and 2130969822 to 2130969824, with the
	 * first four of ARRAY_25; ARRAY_8 holds 2130969822 to 2130969824 but not 2130969820.
	 */
	public static final int[] ARRAY_22 = new int[]
	{
		2130968677, 2130969820, 2130969822, 2130969823, 2130969824
	};
	
	public static final int[] ARRAY_23 = new int[]
	{
		2130969315, 2130969765
	};
	
	public static final int[] ARRAY_24 = new int[]
	{
		16843017, 16843264, 2130969270
	};
	
	/**
	 * ARRAY_25 has nine elements; after the four shared with ARRAY_22 come 2130969998, 2130970000,
	 * 2130970001, 2130970003 and 2130970005, a run that leaves out 2130969999, 2130970002 and
	 * 2130970004.
	 */
	public static final int[] ARRAY_25 = new int[]
	{
		2130969820, 2130969822, 2130969823, 2130969824, 2130969998, 2130970000, 2130970001, 2130970003,
		2130970005
	};
	
	public static final int[] ARRAY_26 = new int[]
	{
		2130969587, 2130969594, 2130970565, 2130970567, 2130970568
	};
	
	public static final int[] ARRAY_27 = new int[]
	{
		2130968992, 2130968993, 2130969008, 2130969592, 2130969597
	};
	
	public static final int[] ARRAY_28 = new int[]
	{
		2130968670, 2130968671, 2130968672, 2130968673, 2130968677
	};
	
	/**
	 * ARRAY_29 holds six consecutive values, so the element at index i equals 2130969832 plus i,
	 * ending at 2130969837 at index 5.
	 */
	public static final int[] ARRAY_29 = new int[]
	{
		2130969832, 2130969833, 2130969834, 2130969835, 2130969836, 2130969837
	};
	
	public static final int[] ARRAY_30 = new int[]
	{
		16843296, 16843916, 2130969112, 2130970286, 2130970287, 2130970288, 2130970289
	};
	
	/**
	 * ARRAY_31 has 24 elements, indexes 0 to 23; indexes 2 to 5 hold 16843191 to 16843194, the
	 * same four values that open ARRAY_35, and index 9 holds 2130969036, the value missing from
	 * the run in ARRAY_58.
	 */
	public static final int[] ARRAY_31 = new int[]
	{
		16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968677, 2130968678,
		2130969036, 2130969123, 2130969356, 2130969358, 2130969360, 2130969361, 2130969363, 2130969364,
		2130969992, 2130970177, 2130970229, 2130970240, 2130970335, 2130970336, 2130970526
	};
	
	public static final int[] ARRAY_32 = new int[]
	{
		16842766, 16843027, 2130968772, 2130969601, 2130970229, 2130970240
	};
	
	/**
	 * ARRAY_33 has eight elements; it matches ARRAY_32 at indexes 0, 1 and 3 but holds 2130968825
	 * at index 2 where ARRAY_32 holds 2130968772, and it adds 2130970226 and 2130970292 around the
	 * shared pair 2130970229 and 2130970240.
	 */
	public static final int[] ARRAY_33 = new int[]
	{
		16842766, 16843027, 2130968825, 2130969601, 2130970226, 2130970229, 2130970240, 2130970292
	};
	
	public static final int[] ARRAY_34 = new int[]
	{
		16843277, 2130968677, 2130969066, 2130969067, 2130969068, 2130969069, 2130969977, 2130970151,
		2130970676, 2130970677, 2130970678
	};
	
	/**
	 * ARRAY_35 has ten elements; its four small values at indexes 0 to 3 equal those at indexes 2
	 * to 5 of ARRAY_31.
	 */
	public static final int[] ARRAY_35 = new int[]
	{
		16843191, 16843192, 16843193, 16843194, 2130969617, 2130969631, 2130969632, 2130969639,
		2130969640, 2130969645
	};
	
	public static final int[] ARRAY_36 = new int[]
	{
		16843237, 2130968794, 2130968827, 2130968829, 2130968830, 2130968831, 2130968832, 2130970177,
		2130970229, 2130970240, 2130970325, 2130970335, 2130970336
	};
	
	/**
	 * ARRAY_37 has eleven elements; 2130968776 at index 5 and 2130970611 at index 10 are the two
	 * values of ARRAY_40, and 2130970611 alone is all of ARRAY_65.
	 */
	public static final int[] ARRAY_37 = new int[]
	{
		16843015, 2130968764, 2130968766, 2130968768, 2130968769, 2130968776, 2130968818, 2130968834,
		2130969145, 2130969152, 2130970611
	};
	
	public static final int[] ARRAY_38 = new int[]
	{
		2130970326, 2130970327
	};
	
	public static final int[] ARRAY_39 = new int[]
	{
		2130969084, 2130969089, 2130969090, 2130969092, 2130969662
	};
	
	public static final int[] ARRAY_40 = new int[]
	{
		2130968776, 2130970611
	};
	
	/**
	 * ARRAY_41 holds exactly two values, and this pair appears together, adjacent and in this
	 * order, in ARRAY_7, ARRAY_8, ARRAY_10, ARRAY_20, ARRAY_31, ARRAY_32, ARRAY_33, ARRAY_36,
	 * ARRAY_50, ARRAY_51, ARRAY_59, ARRAY_60, ARRAY_63 and ARRAY_69; ARRAY_48 holds only the first
	 * of the two.
	 */
	public static final int[] ARRAY_41 = new int[]
	{
		2130970229, 2130970240
	};
	
	public static final int[] ARRAY_42 = new int[]
	{
		2130969065, 2130970334
	};
	
	/**
	 * ARRAY_43 has seven elements in two consecutive runs, 2130970482 to 2130970485 at indexes 0
	 * to 3 and 2130970554 to 2130970556 at indexes 4 to 6.
	 */
	public static final int[] ARRAY_43 = new int[]
	{
		2130970482, 2130970483, 2130970484, 2130970485, 2130970554, 2130970555, 2130970556
	};
	
	public static final int[] ARRAY_44 = new int[]
	{
		16843958, 16844144, 16844159, 2130969266, 2130969764
	};
	
	/**
	 * ARRAY_45 shares its last two values, 16844159 and 2130969764, with the last two of ARRAY_44,
	 * but begins with 16842804 where ARRAY_44 begins with 16843958 and 16844144.
	 */
	public static final int[] ARRAY_45 = new int[]
	{
		16842804, 16844159, 2130969764
	};
	
	public static final int[] ARRAY_46 = new int[]
	{
		2130968677, 2130968877, 2130969651
	};
	
	public static final int[] ARRAY_47 = new int[]
	{
		2130969786, 2130969788, 2130969971, 2130970345, 2130970511
	};
	
	/**
	 * ARRAY_48 has twelve elements, indexes 0 to 11, and ends with 2130970229 without the
	 * 2130970240 that follows that value in fourteen other arrays here.
	 */
	public static final int[] ARRAY_48 = new int[]
	{
		16843093, 16843097, 16843173, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164,
		2130969167, 2130969181, 2130969821, 2130970229
	};
	
	public static final int[] ARRAY_49 = new int[]
	{
		2130968614, 2130968677, 2130969123, 2130969316, 2130969317, 2130969359, 2130969615, 2130969616,
		2130969618, 2130969621, 2130969623, 2130969624, 2130969628, 2130969629, 2130969630, 2130969642,
		2130969643, 2130969644, 2130969645, 2130969655, 2130969656, 2130969659, 2130969899, 2130969901
	};
	
	public static final int[] ARRAY_50 = new int[]
	{
		2130968889, 2130969017, 2130969159, 2130969166, 2130969168, 2130969169, 2130969294, 2130969295,
		2130969626, 2130969638, 2130969903, 2130969998, 2130970003, 2130970005, 2130970213, 2130970229,
		2130970240, 2130970342
	};
	
	public static final int[] ARRAY_51 = new int[]
	{
		16842931, 16842964, 16842973, 16843039, 2130968732, 2130969089, 2130969090, 2130969110,
		2130969123, 2130969139, 2130969294, 2130969616, 2130969619, 2130969622, 2130969623, 2130969624,
		2130969625, 2130969630, 2130969631, 2130969632, 2130969633, 2130969634, 2130969635, 2130969636,
		2130969637, 2130969641, 2130969643, 2130969645, 2130969646, 2130969901, 2130970229, 2130970240,
		2130970320, 2130970338, 2130970339, 2130970340, 2130970341, 2130970539
	};
	
	public static final int[] ARRAY_52 = new int[]
	{
		2130969863
	};
	
	public static final int[] ARRAY_53 = new int[]
	{
		2130969907, 2130970615
	};
	
	public static final int[] ARRAY_54 = new int[]
	{
		2130969602
	};
	
	public static final int[] ARRAY_55 = new int[]
	{
		2130968711
	};
	
	/**
	 * ARRAY_56 has 17 elements; 2130969760 and 2130969761 at its indexes 10 and 11 also sit at
	 * indexes 5 and 6 of ARRAY_1.
	 */
	public static final int[] ARRAY_56 = new int[]
	{
		16842804, 16843039, 16843087, 16843088, 2130968677, 2130969071, 2130969073, 2130969123,
		2130969269, 2130969303, 2130969760, 2130969761, 2130969971, 2130970335, 2130970336, 2130970454,
		2130970509
	};
	
	/**
	 * ARRAY_57 has 29 elements, indexes 0 to 28, in ascending order, with its seven values below
	 * 16843400 at indexes 0 to 6.
	 */
	public static final int[] ARRAY_57 = new int[]
	{
		16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968635, 2130968636,
		2130968657, 2130968666, 2130968677, 2130968879, 2130968983, 2130969072, 2130969278, 2130969294,
		2130969303, 2130969365, 2130969667, 2130970146, 2130970147, 2130970219, 2130970220, 2130970221,
		2130970343, 2130970355, 2130970610, 2130970626
	};
	
	/**
	 * ARRAY_58 has ten elements covering 2130969031 to 2130969041 without 2130969036, so indexes 0
	 * to 4 hold 2130969031 plus i, while from index 5 on the element is 2130969032 plus i; index 9
	 * therefore holds 2130969041.
	 */
	public static final int[] ARRAY_58 = new int[]
	{
		2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969037, 2130969038, 2130969039,
		2130969040, 2130969041
	};
	
	public static final int[] ARRAY_59 = new int[]
	{
		2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130970229,
		2130970240, 2130970335, 2130970336
	};
	
	public static final int[] ARRAY_60 = new int[]
	{
		16843039, 16843040, 16843840, 2130968677, 2130968705, 2130969030, 2130970229, 2130970240
	};
	
	/**
	 * ARRAY_61 has 41 elements, indexes 0 to 40, with six values below 16843500 first and the rest
	 * in ascending order up to 2130970568.
	 */
	public static final int[] ARRAY_61 = new int[]
	{
		16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968819, 2130969291, 2130969292,
		2130969654, 2130969657, 2130969908, 2130970479, 2130970480, 2130970481, 2130970486, 2130970487,
		2130970488, 2130970492, 2130970493, 2130970494, 2130970495, 2130970496, 2130970500, 2130970501,
		2130970502, 2130970503, 2130970549, 2130970550, 2130970551, 2130970553, 2130970557, 2130970558,
		2130970559, 2130970560, 2130970561, 2130970562, 2130970563, 2130970564, 2130970566, 2130970568
	};
	
	public static final int[] ARRAY_62 = new int[]
	{
		2130970295, 2130970296, 2130970297
	};
	
	public static final int[] ARRAY_63 = new int[]
	{
		16843039, 2130968612, 2130968638, 2130968674, 2130968677, 2130968678, 2130969123, 2130969889,
		2130970229, 2130970240
	};
	
	public static final int[] ARRAY_64 = new int[]
	{
		2130970660
	};
	
	public static final int[] ARRAY_65 = new int[]
	{
		2130970611
	};
	
	/**
	 * ARRAY_66 has three elements and is the only array here whose values are all below 16844000.
	 */
	public static final int[] ARRAY_66 = new int[]
	{
		16842754, 16842994, 16843087
	};
	
	/**
	 * ARRAY_67 has 27 elements covering 2130970363 to 2130970391 without 2130970385 and
	 * 2130970388; indexes 0 to 21 hold 2130970363 plus i, indexes 22 and 23 hold 2130970386 and
	 * 2130970387, and indexes 24 to 26 hold 2130970389 to 2130970391.
	 */
	public static final int[] ARRAY_67 = new int[]
	{
		2130970363, 2130970364, 2130970365, 2130970366, 2130970367, 2130970368, 2130970369, 2130970370,
		2130970371, 2130970372, 2130970373, 2130970374, 2130970375, 2130970376, 2130970377, 2130970378,
		2130970379, 2130970380, 2130970381, 2130970382, 2130970383, 2130970384, 2130970386, 2130970387,
		2130970389, 2130970390, 2130970391
	};
	
	public static final int[] ARRAY_68 = new int[]
	{
		2130970462
	};
	
	/**
	 * ARRAY_69 has 75 elements, the most of any array here, so its valid indexes run from 0 to 74;
	 * its first seven values are the small ones, and the rest ascend from 2130968740.
	 */
	public static final int[] ARRAY_69 = new int[]
	{
		16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968740, 2130968741,
		2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968749,
		2130968750, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969051,
		2130969052, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969137,
		2130969138, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969153,
		2130969154, 2130969165, 2130969297, 2130969298, 2130969299, 2130969300, 2130969308, 2130969309,
		2130969310, 2130969311, 2130969312, 2130970010, 2130970011, 2130970012, 2130970013, 2130970014,
		2130970057, 2130970058, 2130970059, 2130970114, 2130970115, 2130970116, 2130970229, 2130970240,
		2130970313, 2130970314, 2130970315, 2130970316, 2130970317, 2130970318, 2130970319, 2130970352,
		2130970353, 2130970354
	};
	
	/**
	 * ARRAY_70 has three elements and begins with 16842804, the same first value as ARRAY_10,
	 * ARRAY_45, ARRAY_56, ARRAY_57 and ARRAY_71.
	 */
	public static final int[] ARRAY_70 = new int[]
	{
		16842804, 2130969140, 2130969141
	};
	
	/**
	 * ARRAY_71 has nine elements, indexes 0 to 8, ascending; 2130968677 at index 7 also occurs in
	 * ARRAY_6, ARRAY_8, ARRAY_17 and many other arrays in this class.
	 */
	public static final int[] ARRAY_71 = new int[]
	{
		16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968677, 2130970263
	};
}
