/*
 * Holds six four-digit code strings as public constants; because they are strings, their leading
 * zeros are significant.
 */
package adt14.rbs.com.lunasin.data.network;

public final class ResponseCode {
    public static final String SUCCESS = "0000";
    public static final String PENDING = "0001";
    public static final String FAILED = "0002";
    public static final String PENDING_TIMEOUT = "0003";
    public static final String FAILED_BUSY = "0004";
    public static final String FAILED_SESSION = "0005";
}
