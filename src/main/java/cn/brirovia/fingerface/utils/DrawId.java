/*
 * Groups drawable resource IDs for the face, hair, body and other categories, with three lists per
 * category. The plain list holds add_ and numbered drawables, the a-prefixed list holds b_charge_
 * drawables and the b-prefixed list holds charge_ drawables. Constant's FACE, HAIR, BODIES and
 * OTHER hold the same IDs joined in the order plain, a, b. The one exception is Constant.HAIR,
 * which stops at b_charge_hair_46. As in Constant, final fixes only each array reference, and
 * elements stay writable.
 */
package cn.brirovia.fingerface.utils;

import cn.brirovia.fingerface.R;

/**
 * 
 * 保存所有资源id的类
 */
public final class DrawId {
	/**
	 * 45 IDs: the 25 add_face drawables followed by face_01 to face_20. Constant.FACE begins with
	 * exactly these, in this order.
	 */
	public static final int faces[] = { R.drawable.add_face_01, R.drawable.add_face_02,
			R.drawable.add_face_03, R.drawable.add_face_04, R.drawable.add_face_05, R.drawable.add_face_06,
			R.drawable.add_face_07, R.drawable.add_face_08, R.drawable.add_face_09, R.drawable.add_face_10,
			R.drawable.add_face_11, R.drawable.add_face_12, R.drawable.add_face_13, R.drawable.add_face_14,
			R.drawable.add_face_15, R.drawable.add_face_16, R.drawable.add_face_17, R.drawable.add_face_18,
			R.drawable.add_face_19, R.drawable.add_face_20, R.drawable.add_face_21, R.drawable.add_face_22,
			R.drawable.add_face_23, R.drawable.add_face_24, R.drawable.add_face_25,
			R.drawable.face_01, R.drawable.face_02, R.drawable.face_03, R.drawable.face_04,
			R.drawable.face_05, R.drawable.face_06, R.drawable.face_07, R.drawable.face_08,
			R.drawable.face_09, R.drawable.face_10, R.drawable.face_11, R.drawable.face_12,
			R.drawable.face_13, R.drawable.face_14, R.drawable.face_15, R.drawable.face_16,
			R.drawable.face_17, R.drawable.face_18, R.drawable.face_19, R.drawable.face_20 };

	/**
	 * 22 IDs: add_hair_01 to 11, then eleven hair_ drawables whose numbers have gaps, such as 23,
	 * 27 and 28.
	 */
	public static final int hairs[] = { R.drawable.add_hair_01, R.drawable.add_hair_02,
			R.drawable.add_hair_03, R.drawable.add_hair_04, R.drawable.add_hair_05, R.drawable.add_hair_06,
			R.drawable.add_hair_07, R.drawable.add_hair_08, R.drawable.add_hair_09, R.drawable.add_hair_10,
			R.drawable.add_hair_11,
			R.drawable.hair_23, R.drawable.hair_27, R.drawable.hair_28, R.drawable.hair_32,
			R.drawable.hair_33, R.drawable.hair_34, R.drawable.hair_36, R.drawable.hair_37,
			R.drawable.hair_38, R.drawable.hair_39, R.drawable.hair_40 };

	/**
	 * 31 IDs: add_body_01 to 20, then eleven body_ drawables numbered 45 to 60 with gaps.
	 */
	public static final int bodys[] = { R.drawable.add_body_01, R.drawable.add_body_02,
			R.drawable.add_body_03, R.drawable.add_body_04, R.drawable.add_body_05, R.drawable.add_body_06,
			R.drawable.add_body_07, R.drawable.add_body_08, R.drawable.add_body_09, R.drawable.add_body_10,
			R.drawable.add_body_11, R.drawable.add_body_12, R.drawable.add_body_13, R.drawable.add_body_14,
			R.drawable.add_body_15, R.drawable.add_body_16, R.drawable.add_body_17, R.drawable.add_body_18,
			R.drawable.add_body_19, R.drawable.add_body_20,
			R.drawable.body_45, R.drawable.body_46, R.drawable.body_48, R.drawable.body_52,
			R.drawable.body_53, R.drawable.body_55, R.drawable.body_56, R.drawable.body_57,
			R.drawable.body_58, R.drawable.body_59, R.drawable.body_60 };

	/**
	 * 41 IDs: add_other_01 to 28, then thirteen other_ drawables. other_70 comes before other_67,
	 * so the order is not numeric, and position, not number, decides where each one sits.
	 */
	public static final int others[] = { R.drawable.add_other_01, R.drawable.add_other_02,
			R.drawable.add_other_03, R.drawable.add_other_04, R.drawable.add_other_05, R.drawable.add_other_06,
			R.drawable.add_other_07, R.drawable.add_other_08, R.drawable.add_other_09, R.drawable.add_other_10,
			R.drawable.add_other_11, R.drawable.add_other_12, R.drawable.add_other_13, R.drawable.add_other_14,
			R.drawable.add_other_15, R.drawable.add_other_16, R.drawable.add_other_17, R.drawable.add_other_18,
			R.drawable.add_other_19, R.drawable.add_other_20, R.drawable.add_other_21, R.drawable.add_other_22,
			R.drawable.add_other_23, R.drawable.add_other_24, R.drawable.add_other_25, R.drawable.add_other_26,
			R.drawable.add_other_27, R.drawable.add_other_28,
			R.drawable.other_70, R.drawable.other_67, R.drawable.other_68, R.drawable.other_69,
			R.drawable.other_71, R.drawable.other_72, R.drawable.other_74, R.drawable.other_75,
			R.drawable.other_76, R.drawable.other_77, R.drawable.other_78, R.drawable.other_79,
			R.drawable.other_80 };

	/**
	 * 20 IDs, charge_face_21 to charge_face_40 without gaps.
	 */
	public static final int bFaces[] = { 
			R.drawable.charge_face_21, R.drawable.charge_face_22, R.drawable.charge_face_23, R.drawable.charge_face_24,
			R.drawable.charge_face_25, R.drawable.charge_face_26, R.drawable.charge_face_27, R.drawable.charge_face_28,
			R.drawable.charge_face_29, R.drawable.charge_face_30, R.drawable.charge_face_31, R.drawable.charge_face_32,
			R.drawable.charge_face_33, R.drawable.charge_face_34, R.drawable.charge_face_35, R.drawable.charge_face_36,
			R.drawable.charge_face_37, R.drawable.charge_face_38, R.drawable.charge_face_39, R.drawable.charge_face_40 };
	
	/**
	 * 9 IDs, charge_hair_52 to charge_hair_60.
	 */
	public static final int bHairs[] = { 
			R.drawable.charge_hair_52, R.drawable.charge_hair_53, R.drawable.charge_hair_54, R.drawable.charge_hair_55,
			R.drawable.charge_hair_56, R.drawable.charge_hair_57, R.drawable.charge_hair_58, R.drawable.charge_hair_59,
			R.drawable.charge_hair_60 };

	/**
	 * 10 IDs, charge_body_71 to charge_body_80.
	 */
	public static final int bBodies[] = { 
			R.drawable.charge_body_71, R.drawable.charge_body_72, R.drawable.charge_body_73, R.drawable.charge_body_74,
			R.drawable.charge_body_75, R.drawable.charge_body_76, R.drawable.charge_body_77, R.drawable.charge_body_78,
			R.drawable.charge_body_79, R.drawable.charge_body_80 };
	
	/**
	 * 10 IDs, charge_other_91 to charge_other_100.
	 */
	public static final int bOthers[] = {
			R.drawable.charge_other_91, R.drawable.charge_other_92, R.drawable.charge_other_93, R.drawable.charge_other_94,
			R.drawable.charge_other_95, R.drawable.charge_other_96, R.drawable.charge_other_97, R.drawable.charge_other_98,
			R.drawable.charge_other_99, R.drawable.charge_other_100 };
	
	/**
	 * 15 IDs: b_charge_face 03, 04, 07 and 09 to 20, skipping 01, 02, 05, 06 and 08.
	 */
	public static final int aFaces[] = { 
			R.drawable.b_charge_face_03, R.drawable.b_charge_face_04, R.drawable.b_charge_face_07, R.drawable.b_charge_face_09,
			R.drawable.b_charge_face_10, R.drawable.b_charge_face_11, R.drawable.b_charge_face_12, R.drawable.b_charge_face_13,
			R.drawable.b_charge_face_14, R.drawable.b_charge_face_15, R.drawable.b_charge_face_16, R.drawable.b_charge_face_17,
			R.drawable.b_charge_face_18, R.drawable.b_charge_face_19, R.drawable.b_charge_face_20 };
	
	/**
	 * 7 IDs, b_charge_hair_41 to 47. Constant.HAIR includes only the first six of them.
	 */
	public static final int aHairs[] = { 
			R.drawable.b_charge_hair_41, R.drawable.b_charge_hair_42, R.drawable.b_charge_hair_43, R.drawable.b_charge_hair_44,
			R.drawable.b_charge_hair_45, R.drawable.b_charge_hair_46, R.drawable.b_charge_hair_47 };

	/**
	 * 10 IDs, b_charge_body_61 to b_charge_body_70.
	 */
	public static final int aBodies[] = { 
			R.drawable.b_charge_body_61, R.drawable.b_charge_body_62, R.drawable.b_charge_body_63, R.drawable.b_charge_body_64,
			R.drawable.b_charge_body_65, R.drawable.b_charge_body_66, R.drawable.b_charge_body_67, R.drawable.b_charge_body_68,
			R.drawable.b_charge_body_69, R.drawable.b_charge_body_70 };
	
	/**
	 * 8 IDs: b_charge_other 81 to 84 and 86 to 89, skipping 85. These are the same eight as
	 * Constant.CLOTHES and Constant.ACCESSORIES.
	 */
	public static final int aOthers[] = {
			R.drawable.b_charge_other_81, R.drawable.b_charge_other_82, R.drawable.b_charge_other_83, R.drawable.b_charge_other_84,
			R.drawable.b_charge_other_86, R.drawable.b_charge_other_87, R.drawable.b_charge_other_88, R.drawable.b_charge_other_89 };
}
