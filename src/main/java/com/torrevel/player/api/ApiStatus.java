/*
 * Holds the status strings OK, INVALID_SESSION and BLOCKED_MULTI_IP_VIOLATION as constants in a
 * holder with a single instance.
 */
package com.torrevel.player.api;

public final class ApiStatus {
    public static final ApiStatus INSTANCE = new ApiStatus();
    public static final String BLOCKED_MULTI_IP_VIOLATION = "BLOCKED_MULTI_IP_VIOLATION";
    public static final String INVALID_SESSION = "INVALID_SESSION";
    public static final String OK = "OK";

    private ApiStatus() {
    }
}
