package com.obmevio.android.utility;

import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.Request;
import okio.Buffer;

/**
 * Text helpers: hashes, dates, the signature's query string and the input rules.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String getTodayDate() {
        // Uses the device's default time zone and locale.
        return getDateToString(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    public static String getDateToString(long millis, String pattern) {
        // A new formatter on each call, since SimpleDateFormat isn't thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Seconds as minutes and seconds, e.g. 75 gives "01:15".
     */
    public static String getS2M(int seconds) {
        // Minutes are not folded into hours: 3725 gives "62:05". Locale.ENGLISH keeps the digits
        // ASCII.
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String md5(String text) {
        return digest("MD5", text);
    }

    public static String sha1(String text) {
        return digest("SHA-1", text);
    }

    /**
     * Null is hashed as "". Lower-case hex, two digits per byte: 32 characters for MD5, 40 for
     * SHA-1. The platform always provides both algorithms and UTF-8, so a failure here is turned
     * into an unchecked exception.
     */
    private static String digest(String algorithm, String text) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * "name=value" pairs joined by "&" in the map's order, values as they are.
     */
    public static String queryString(Map<String, String> params) {
        // The order follows the map's iteration. Two maps with equal entries give different
        // strings unless both are sorted or insertion-ordered. A value holding "&" or "=" goes in
        // as it is.
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return query.toString();
    }

    /**
     * The request's body as text, or "" when it has none.
     */
    public static String bodyToString(Request request) {
        // No body and a failed write both give "". The body is read as UTF-8 whatever its content
        // type.
        if (request.body() == null) {
            return "";
        }
        try {
            Buffer buffer = new Buffer();
            request.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Letters and digits, 4 to 20 characters.
     */
    public static boolean validAccount(String account) {
        // matches needs the whole string to fit, so "abc!1234" fails. Only ASCII letters count.
        return account != null && account.matches("[A-Za-z0-9]{4,20}");
    }

    /**
     * 6 to 20 characters without spaces.
     */
    public static boolean validPassword(String password) {
        // \S rules out every whitespace character, tabs and newlines too.
        return password != null && password.matches("\\S{6,20}");
    }

    /**
     * A Korean mobile number such as 010-1234-5678, with or without dashes.
     */
    public static boolean validKRPhoneNo(String phone) {
        // Prefixes 010, 011, 016, 017, 018 and 019, then 3 or 4 digits and 4 digits. Each dash is
        // optional on its own, so "010-12345678" passes too.
        return phone != null && phone.matches("01[016789]-?\\d{3,4}-?\\d{4}");
    }
}
