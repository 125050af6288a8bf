package com.garlanix.platformsdk.model.field;

/**
 * Enumeration for field type.
 *
 */
public enum FieldType {


    /**
     * Date values
     */
    DATE("DATE"),

    /**
     * 32-bit number
     */
    LONG("LONG"),

    /**
     * 64-bit number
     */
    LONG64("LONG64"),

    /**
     * 64-bit floating point number
     */
    DOUBLE("DOUBLE"),

    /**
     * String values
     */
    STRING("STRING");

    /**
     * Each constant's string equals its own name; for example, LONG64 holds "LONG64".
     */
    public final String fieldType;

    FieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
