/*
 * Matches the whole string against one or more digits, so an empty string gives false.
 */
package com.solvator.solvator;

/**
 * Tells whether a field or a server answer is made of digits only, such as a phone number or the
 * numeric body that send_verification_code answers.
 */
class Number {
    static boolean isNumeric(String str) {
        return str.matches("\\d+");
    }
}
