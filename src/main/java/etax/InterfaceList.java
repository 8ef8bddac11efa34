/*
 * Declares two callback interfaces that each receive a reply body and status code.
 */
package main.java.etax;

public class InterfaceList {
    public interface SendGet {
        void sendGet(String response, int responseCode);
    }

    public interface SendPost {
        void sendPost(String response, int responseCode);
    }
}
