package model;

/**
 * A currency row of the commodities table.
 */
public class Commodity {

    public enum Namespace { ISO4217 }
}
