/*
 * Draws random numbers, each from a new Random seeded with System.nanoTime().
 */
package com.tellano.linjie.util;

import java.util.Random;

public class RandomNumberUtil {

	/**
	 * maxNumber must be positive; the result lies in 0 to maxNumber - 1.
	 */
	public static int getRandomNumber(int maxNumber) {
		Random ran = new Random(System.nanoTime());
		return ran.nextInt(maxNumber);
	}
	
	/**
	 * The end is exclusive, so (3, 7) gives 3 to 6. endNumber must be greater than startumber, or
	 * nextInt throws.
	 */
	public static int getRandomNumberBetween(int startumber, int endNumber) {
		Random ran = new Random(System.nanoTime());
		int conut = endNumber - startumber;
		return ran.nextInt(conut)+startumber;
	}
	
	public static boolean getRandomBoolean() {
		Random ran = new Random(System.nanoTime());
		int ranNumber = ran.nextInt(2);
		if (ranNumber == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns a value in -(maxNumber - 1) to maxNumber - 1. Zero comes from both branches, so it
	 * is twice as likely as any other value.
	 */
	public static int getRandomNumberUpDowm(int maxNumber) {
		Random ran = new Random(System.nanoTime());
		int number = ran.nextInt(maxNumber);
		if (getRandomBoolean()) {
			return -number;
		} else {
			return number;
		}
	}
}
