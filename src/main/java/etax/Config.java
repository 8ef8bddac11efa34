/*
 * Holds the version number in a public static field that any code may change.
 */
package main.java.etax;

public class Config {
    public static Double version = 1.02;
}
