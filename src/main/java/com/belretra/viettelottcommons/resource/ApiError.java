package com.belretra.viettelottcommons.resource;

import com.belretra.viettelottcommons.R;

/**
 * An error the server answered with, or one the client builds for a player or set-top-box
 * failure. The server's body is {"error": {"code", "message", "status"}}; statusCode is the HTTP
 * status (or the player / set-top-box status code) and errorCode the code name such as "F0102".
 */
public class ApiError {

    /** Player errors are at or below this code; the low 12 bits of the magnitude are the server code. */
    public static final int PLAYER_ERROR_BASE = -20480;

    private int statusCode;
    private String errorCode;
    private Error error;

    public ApiError(int statusCode, String errorCode, String message) {
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.error = new Error(errorCode, message, statusCode);
    }

    public ApiError(String errorCode, String message) {
        this(0, errorCode, message);
    }

    /** The HTTP status; from the error body when only the body was read. */
    public int getStatusCode() {
        if (statusCode == 0 && error != null) {
            return error.status;
        }
        return statusCode;
    }

    public String getErrorCode() {
        if (errorCode == null && error != null) {
            return error.code;
        }
        return errorCode;
    }

    public Error getError() {
        if (error == null) {
            error = new Error(errorCode, null, statusCode);
        }
        return error;
    }

    /**
     * The code name of a player, set-top-box or IETP status code, or null when the code is not
     * known. Every code at or below {@link #PLAYER_ERROR_BASE} maps (player errors); -2xx and 201
     * are the set-top box's, -4xx the live stream's, -99 the general playback error.
     */
    public static String getErrorCode(int statusCode) {
        if (statusCode <= PLAYER_ERROR_BASE) {
            return "H0300";
        }
        if (statusCode == -99) {
            return "H0099";
        }
        if (statusCode == 201) {
            return "H0201";
        }
        if ((statusCode <= -200 && statusCode > -300) || (statusCode <= -400 && statusCode > -500)) {
            return "H0" + (-statusCode);
        }
        return null;
    }

    /**
     * The message of a code name. "H0205" takes the set-top-box address and "H0300" the player's
     * server code as format arguments. A set-top-box or live-stream code without its own message
     * gets the general one of its group, anything else the general playback message.
     */
    public static int getErrerString(String errorCode) {
        if (errorCode == null) {
            return R.string.error_h0099;
        }
        switch (errorCode) {
            case "H0205":
                return R.string.error_h0205;
            case "H0211":
                return R.string.error_h0211;
            case "H0212":
                return R.string.error_h0212;
            case "H0213":
                return R.string.error_h0213;
            case "H0214":
                return R.string.error_h0214;
            case "H0217":
                return R.string.error_h0217;
            case "H0300":
                return R.string.error_h0300;
            case "H1000":
                return R.string.error_h1000;
            case "H1001":
                return R.string.error_h1001;
            default:
                break;
        }
        if (errorCode.equals("H0201") || (errorCode.startsWith("H02") && errorCode.length() == 5)) {
            return R.string.error_h0201;
        }
        if (errorCode.startsWith("H04") && errorCode.length() == 5) {
            return R.string.error_h0400;
        }
        return R.string.error_h0099;
    }

    /** The error body. */
    public static class Error {
        private String code;
        private String message;
        private int status;

        public Error(String code, String message, int status) {
            this.code = code;
            this.message = message;
            this.status = status;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public int getStatus() {
            return status;
        }
    }
}
