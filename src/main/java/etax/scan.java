/*
 * Declares an empty package-private class with no fields or methods.
 */
package main.java.etax;

class scan {
}
