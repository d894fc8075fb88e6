package com.syrolia.gnsstool;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Builds NTRIP 1.0 requests.
 */
public class UtilNtrip {
    /**
     * The request for a mount point's data, or for the source table when the mount point is
     * empty, with the account in Basic authorisation.
     */
    public static String CreateHttpRequests(String mountPoint, String user, String password) {
        // The Basic credentials are "user:password" in UTF-8, Base64-encoded. For example, "a:b"
        // becomes "YTpi".
        String account = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        // The empty line at the end closes the headers.
        return "GET /" + mountPoint + " HTTP/1.0\r\n"
                + "User-Agent: NTRIP GnssTool/1.0\r\n"
                + "Authorization: Basic " + account + "\r\n"
                + "\r\n";
    }
}
