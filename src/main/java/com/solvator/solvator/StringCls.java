/*
 * Repairs text by encoding it back to ISO-8859-1 bytes and strictly decoding those bytes as UTF-8.
 */
package com.solvator.solvator;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * Volley decodes a response that names no charset as ISO-8859-1. get_utf8_form turns such text
 * back into the UTF-8 text it stands for, and leaves text that is already right as it is.
 */
class StringCls {
    static String get_utf8_form(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        // Characters past ISO-8859-1 did not come from that decoding.
        if (!new String(bytes, StandardCharsets.ISO_8859_1).equals(text)) return text;
        try {
            // Example: "é" is C3 A9 in UTF-8 and reads as "Ã©" in ISO-8859-1; those two characters
            // give C3 A9 back, which decodes to "é". A lone "é" is byte E9, which is invalid
            // UTF-8, so the catch returns it unchanged.
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return text;
        }
    }
}
