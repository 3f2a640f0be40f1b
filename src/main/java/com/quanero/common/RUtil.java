/*
 * Reads a public static int field by name through reflection.
 */
package com.quanero.common;

public class RUtil {

    private RUtil() {
    }


    public static int getFieldValue(final Class pClass, final String pFieldName) {
        try {
            // Any failure, including a missing or non-static field, becomes a RuntimeException
            // that names the field.
            return pClass.getField(pFieldName).getInt(null);
        } catch (Throwable e) {
            throw new RuntimeException("Unable to find field value for :" + pFieldName);
        }
    }

}
