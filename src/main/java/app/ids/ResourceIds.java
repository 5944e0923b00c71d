/*
 * Holds a single integer resource identifier as a compile-time constant.
 */
package app.ids;

public final class ResourceIds {
    public static final int RESOURCE_ID = 2130969451;
}
