/*
 * Defines SDK error codes as a consecutive run counting down from -100000. It classifies an
 * ExError as SDK-side, server-side or neither by its code, and getErrorName maps each named code
 * to a readable label.
 */
package com.ew.commonlogsdk.core;

import com.ew.commonlogsdk.open.ExError;

public class ErrorCodes {
    public static final int NETWORK_UNAVAILABLE_CODE = -100000;
    /**
     * Each constant is one below the previous one, so REQUEST_EXCEPTION_CODE is -100001, TIME_OUT
     * is -100010 and UNKNOWN_HOST_CODE is -100017. Inserting a constant into the chain shifts every
     * code after it.
     */
    public static final int REQUEST_EXCEPTION_CODE = NETWORK_UNAVAILABLE_CODE - 1;
    public static final int REQUEST_PARAM_INVALID_CODE = REQUEST_EXCEPTION_CODE - 1;
    public static final int PARAMS_ENCRYPT_EMPTY_CODE = REQUEST_PARAM_INVALID_CODE - 1;
    public static final int PARAMS_ENCODE_ERROR_CODE = PARAMS_ENCRYPT_EMPTY_CODE - 1;
    public static final int PARAMS_ENCRYPT_ERROR_CODE = PARAMS_ENCODE_ERROR_CODE - 1;
    public static final int RESPONSE_DECRYPT_ERROR_CODE = PARAMS_ENCRYPT_ERROR_CODE - 1;
    public static final int RESPONSE_NULL_DATA_CODE = RESPONSE_DECRYPT_ERROR_CODE - 1;
    public static final int RESPONSE_PARSE_ERROR_CODE = RESPONSE_NULL_DATA_CODE - 1;
    public static final int RESPONSE_NOT_OK_CODE = RESPONSE_PARSE_ERROR_CODE - 1;
    public static final int TIME_OUT = RESPONSE_NOT_OK_CODE - 1;
    public static final int DATA_ERROR_CODE_11 = TIME_OUT - 1;
    public static final int BODY_BUILD_ERROR_CODE = DATA_ERROR_CODE_11 - 1;
    public static final int DATA_ERROR_CODE_13 = BODY_BUILD_ERROR_CODE - 1;
    public static final int DATA_ERROR_CODE_14 = DATA_ERROR_CODE_13 - 1;
    public static final int ORDER_DUPLICATED_CODE = DATA_ERROR_CODE_14 - 1;
    public static final int ERROR_CODE_16 = ORDER_DUPLICATED_CODE - 1;
    public static final int UNKNOWN_HOST_CODE = ERROR_CODE_16 - 1;

    public static boolean isSdkError(ExError error) {
        if (error == null) {
            return false;
        }
        // True for codes at or below -100000 except -100014 (DATA_ERROR_CODE_14) and -100017
        // (UNKNOWN_HOST_CODE). For example, TIME_OUT (-100010), ERROR_CODE_16 (-100016) and any
        // code below -100017 count as SDK errors.
        return error.getCode() <= NETWORK_UNAVAILABLE_CODE && error.getCode() != DATA_ERROR_CODE_14 && error.getCode() != UNKNOWN_HOST_CODE;
    }

    public static boolean isServerError(ExError error) {
        if (error == null) {
            return false;
        }
        // Only positive codes count; 0 and the codes from -99999 to -1 are neither server nor SDK
        // errors.
        return error.getCode() > 0;
    }

    public static String getErrorName(int code) {
        switch (code) {
            case NETWORK_UNAVAILABLE_CODE:
                return "NETWORK_UNAVAILABLE";
            case REQUEST_EXCEPTION_CODE:
                return "REQUEST_EXCEPTION";
            case REQUEST_PARAM_INVALID_CODE:
                return "REQUEST_PARAM_INVALID";
            // Codes without a name of their own all share the DATA_ERROR label.
            case PARAMS_ENCRYPT_EMPTY_CODE:
                return "DATA_ERROR";
            case PARAMS_ENCODE_ERROR_CODE:
                return "DATA_ERROR";
            case PARAMS_ENCRYPT_ERROR_CODE:
                return "DATA_ERROR";
            case RESPONSE_DECRYPT_ERROR_CODE:
                return "DATA_ERROR";
            case RESPONSE_NULL_DATA_CODE:
                return "RESPONSE_NULL_DATA";
            case RESPONSE_PARSE_ERROR_CODE:
                return "DATA_ERROR";
            case RESPONSE_NOT_OK_CODE:
                return "RESPONSE_NOT_OK";
            case TIME_OUT:
                return "TIME_OUT";
            case DATA_ERROR_CODE_11:
                return "DATA_ERROR";
            case BODY_BUILD_ERROR_CODE:
                return "DATA_ERROR";
            case DATA_ERROR_CODE_13:
                return "DATA_ERROR";
            case DATA_ERROR_CODE_14:
                return "DATA_ERROR";
            case ORDER_DUPLICATED_CODE:
                return "ORDER_DUPLICATED";
            // ERROR_CODE_16, UNKNOWN_HOST_CODE and any code outside the run fall through to here.
            default:
                return "UNKNOWN_ERROR";
        }
    }
}
