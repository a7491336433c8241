package com.solnonia.login.utils;

public final class EnumUtils {
    private EnumUtils() {
    }

    /** The constant of enumClass whose toString() is value; null when none is. */
    public static <E extends Enum<E>> E getEnumByValue(Class<E> enumClass, String value) {
        for (E constant : enumClass.getEnumConstants()) {
            if (constant.toString().equals(value)) {
                return constant;
            }
        }
        return null;
    }
}
