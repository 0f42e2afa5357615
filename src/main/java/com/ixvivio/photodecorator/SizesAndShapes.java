package com.ixvivio.photodecorator;

/**
 * This class is used as a value indicator for different values to be used at
 * different stages of the program
 * */
@SuppressWarnings("unused")
public class SizesAndShapes {

	/**
	 * Zero as a size constant
	 */
	public static int SIZE_Z = 0;
	
	/**
	 * Extra Small size constant
	 */
	public static int SIZE_XS = 5;
	
	/**
	 * Small size constant
	 */
	public static int SIZE_S = 12;
	
	/**
	 * Medium size constant
	 */
	public static int SIZE_M = 20;
	
	/**
	 * Large size constant
	 */
	public static int SIZE_L = 30;
	
	/**
	 * Extra Large size constant
	 */
	public static int SIZE_XL = 42;

	/**
	 * Zero as a radius constant
	 */
	public static int RADIUS_Z = 0;
	
	/**
	 * Extra Small radius constant
	 */
	public static int RADIUS_XS = 4;
	
	/**
	 * Small radius constant
	 */
	public static int RADIUS_S = 10;
	
	/**
	 * Medium radius constant
	 */
	public static int RADIUS_M = 18;
	
	/**
	 * Large radius constant
	 */
	public static int RADIUS_L = 28;
	
	/**
	 * Extra Large radius constant
	 */
	public static int RADIUS_XL = 40;
}
