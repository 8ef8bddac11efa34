/*
 * Callback contract whose single method receives a String and an int.
 */
package main.java.etax;

interface OnTaskConnect {

    void onTaskConnect(String data, int stat);
}
