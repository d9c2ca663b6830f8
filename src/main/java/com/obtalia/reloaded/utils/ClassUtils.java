/*
 * Decides which classes count as directly parseable and parses a string into one. parseString
 * first maps a primitive class to its wrapper, so int and Integer take the same branch, and any
 * other class gets the string back unchanged.
 */
package com.obtalia.reloaded.utils;

/**
 * Treats primitives, their wrappers and String as "primitive": values that are read straight from
 * a string rather than mapped from JSON.
 */
public class ClassUtils {

	/**
	 * Covers every Java primitive, including void, plus the eight wrappers and String.
	 */
	public static boolean isPrimitive(Class<?> clazz) {
		return clazz.isPrimitive() || clazz == String.class || clazz == Integer.class
				|| clazz == Long.class || clazz == Short.class || clazz == Byte.class
				|| clazz == Double.class || clazz == Float.class || clazz == Boolean.class
				|| clazz == Character.class;
	}

	/**
	 * Any class that is not one of the eight primitives, wrappers included, comes back unchanged.
	 */
	public static Class<?> getWrapperFromPrimitive(Class<?> clazz) {
		if (clazz == int.class) return Integer.class;
		if (clazz == long.class) return Long.class;
		if (clazz == short.class) return Short.class;
		if (clazz == byte.class) return Byte.class;
		if (clazz == double.class) return Double.class;
		if (clazz == float.class) return Float.class;
		if (clazz == boolean.class) return Boolean.class;
		if (clazz == char.class) return Character.class;
		return clazz;
	}

	/**
	 * Null stays null. A number that does not parse throws NumberFormatException.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T parseString(Class<T> clazz, String value) {
		if (value == null) {
			return null;
		}
		Class<?> type = getWrapperFromPrimitive(clazz);
		Object result;
		// Numbers are trimmed before parsing, so " 42 " gives 42, while "4x" throws
		// NumberFormatException. Boolean.valueOf never throws: any text other than "true" in any
		// case gives false.
		if (type == Integer.class) result = Integer.valueOf(value.trim());
		else if (type == Long.class) result = Long.valueOf(value.trim());
		else if (type == Short.class) result = Short.valueOf(value.trim());
		else if (type == Byte.class) result = Byte.valueOf(value.trim());
		else if (type == Double.class) result = Double.valueOf(value.trim());
		else if (type == Float.class) result = Float.valueOf(value.trim());
		else if (type == Boolean.class) result = Boolean.valueOf(value.trim());
		else if (type == Character.class) result = value.length() > 0 ? value.charAt(0) : null;
		else result = value;
		// For a class outside the listed ones the raw string is returned, so the cast only holds
		// when that class is String or a supertype of it.
		return (T) result;
	}
}
