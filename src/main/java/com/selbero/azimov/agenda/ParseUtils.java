/*
 * Parses strings into numbers without throwing: null input, or input that is still malformed after
 * trimming, returns the caller's default. Also clamps values into a range, computes an HMAC as
 * lower-case hex, and turns a file path into a preference key.
 */
package com.selbero.azimov.agenda;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Number parsing that falls back to a default instead of throwing, clamping, and HMAC signing.
 */
public final class ParseUtils {

    private ParseUtils() {
    }

    public static int parseInt(String value, int def) {
        // Parsing into the boxed form with a null default separates a failure from a real value,
        // which def then replaces; for example " 12 " gives 12, while "1.5" gives def.
        Integer parsed = parseInteger(value, null);
        return parsed != null ? parsed : def;
    }

    public static Integer parseInteger(String value, Integer def) {
        try {
            // Trimming first lets " 42 " parse; an out-of-range text such as "3000000000" throws
            // NumberFormatException and yields def.
            return value != null ? Integer.valueOf(value.trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static Long parseLong(String value, Long def) {
        try {
            return value != null ? Long.valueOf(value.trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static Long parseOrNull(String value, Long def) {
        return parseLong(value, def);
    }

    public static Double parseDouble(String value, Double def) {
        try {
            return value != null ? Double.valueOf(value.trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float clamp(float value, float min, float max) {
        // If min exceeds max, the result is always min, because max is applied first; for example
        // clamp(5, 10, 0) gives 10.
        return Math.max(min, Math.min(max, value));
    }

    public static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The HMAC of data with the key, as lower-case hex.
     */
    public static String hmac(String key, String data, String algorithm)
            throws NoSuchAlgorithmException, InvalidKeyException {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            // Each byte becomes two hex digits, with %02x keeping the leading zero (byte 0x0a
            // gives "0a"), so a 32-byte HmacSHA256 result yields 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public static String computeHmac(String key, String data, String algorithm)
            throws NoSuchAlgorithmException, InvalidKeyException {
        return hmac(key, data, algorithm);
    }

    /**
     * A preference key for a file path: the path with its separators replaced.
     */
    public static String toPreferenceKey(String path) {
        // Only '/' is replaced, so "maps/a/b.png" becomes "maps_a_b.png"; every other character
        // stays.
        return path.replace('/', '_');
    }
}
