/*
 * Lists the login types with fixed integer codes, converts in both directions between type and
 * code, and gives each type a display name.
 */
package com.obmevio.android.auth.provider;

public enum LoginProvider {

    Unknow(0),
    Guest(1),
    ObmeVio(2),
    Facebook(3),
    Google(4),
    Line(5);

    /**
     * Codes run from 0 to 5 in declaration order.
     */
    private int code;

    LoginProvider(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes outside 0 to 5 map to Unknow; for example, fromCode(9) returns Unknow, so this method
     * never returns null.
     */
    public static LoginProvider fromCode(int code) {
        switch (code) {
            case 0:
                return Unknow;
            case 1:
                return Guest;
            case 2:
                return ObmeVio;
            case 3:
                return Facebook;
            case 4:
                return Google;
            case 5:
                return Line;
            default:
                return Unknow;
        }
    }

    @Override
    public String toString() {
        // Each name matches the constant's own name, and code 0 falls to the default, which gives
        // "Unknow".
        switch (code) {
            case 5:
                return "Line";
            case 4:
                return "Google";
            case 3:
                return "Facebook";
            case 2:
                return "ObmeVio";
            case 1:
                return "Guest";
            default:
                return "Unknow";
        }
    }
}
