package model;

import java.util.UUID;

/**
 * Makes the uid of a new record: a random UUID without dashes.
 */
public class UidGenerator {

    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
