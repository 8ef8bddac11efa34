/*
 * Declares an empty public class with no fields or methods.
 */
package main.java.etax;

public class SendData {
    
}
