/*
 * Returns the current system time, in milliseconds, as a java.sql.Timestamp.
 */
package model;

import java.sql.Timestamp;

public class TimeUtils {

    public static Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }
}
