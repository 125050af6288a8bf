/*
 * Argument guards that each throw InvalidParameterException naming the parameter when a check
 * fails, and otherwise return the value unchanged, so a call can wrap an assignment or argument
 * inline.
 */
package com.garlanix.platformsdk.helper;

import java.security.InvalidParameterException;

import org.apache.commons.lang3.StringUtils;

public class Precondition {
    public static <T> T notNull(T parameter, String parameterName) {
        if (parameter == null) {
            throw new InvalidParameterException(String.format("The parameter %s must not be null.", parameterName));
        }

        return parameter;
    }

    public static String notBlank(String parameter, String parameterName) {
        // StringUtils.isBlank rejects null, empty and whitespace-only strings, so a value of "  "
        // fails here.
        if (StringUtils.isBlank(parameter)) {
            throw new InvalidParameterException(
                    String.format("The parameter %s must not be null or empty.", parameterName));
        }

        return parameter;
    }

    public static int notNegative(int parameter, String parameterName) {
        if (parameter < 0) {
            throw new InvalidParameterException(String.format("The parameter %s must not be negative.", parameterName));
        }

        return parameter;
    }

    public static long notNegative(long parameter, String parameterName) {
        if (parameter < 0) {
            throw new InvalidParameterException(String.format("The parameter %s must not be negative.", parameterName));
        }

        return parameter;
    }

    public static int strictlyPositive(int parameter, String parameterName) {
        // Zero fails too, unlike notNegative: for example 0 throws while 1 passes.
        if (parameter <= 0) {
            throw new InvalidParameterException(String.format("The parameter %s must not be negative.", parameterName));
        }

        return parameter;
    }

    public static String mustMatch(String parameter, String parameterName, String pattern) {
        // String.matches needs the whole value to match the regex, so pattern "[a-z]+" rejects
        // "ab1"; null is rejected before any matching.
        if (parameter == null || !parameter.matches(pattern)) {
            throw new InvalidParameterException(
                    String.format("The parameter %s does not match the pattern %s.", parameterName, pattern));
        }

        return parameter;
    }
}
