/*
 * Turns a JSON reply into config.dat settings. It prints the reply with the password masked,
 * Base64-encodes fourteen string fields and appends them as key=value lines. The key names match
 * what ConnectHttp reads back through java.util.Properties. Because the file is opened in append
 * mode, a repeated call adds a second set of lines, and a Properties load then keeps the last
 * value for each key.
 */
package main.java.etax;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFile {
    /**
     * The text must be a JSON object whose fourteen listed keys all hold strings. The printed copy
     * is a separate object, so masking it leaves the password in myResponse intact for encoding.
     */
    static void create(String text) throws JSONException {
        JSONObject myResponse = new JSONObject(text);
        // the password is masked before the response is printed
        JSONObject logResponse = new JSONObject(myResponse.toString());
        if (logResponse.has("password")) logResponse.put("password", "***");
        System.out.println(logResponse.toString());
        // Every field is read and encoded before the file is opened, so a missing or non-string
        // key throws JSONException and leaves config.dat untouched. Each value is Base64 of its
        // default-charset bytes; for example abc becomes YWJj.
        String namaWp = Base64.getEncoder().encodeToString(myResponse.getString("nama_wp").getBytes());

        String kode_aktivasi = Base64.getEncoder().encodeToString(myResponse.getString("kode_aktivasi").getBytes());

        String lastIdDatabase = Base64.getEncoder().encodeToString(myResponse.getString("last_id_database").getBytes());

        String kdJenispajak = Base64.getEncoder().encodeToString(myResponse.getString("kd_jenispajak").getBytes());

        String idClient = Base64.getEncoder().encodeToString(myResponse.getString("id_client").getBytes());

        String username = Base64.getEncoder().encodeToString(myResponse.getString("username").getBytes());

        String passwordText = Base64.getEncoder().encodeToString(myResponse.getString("password").getBytes());

        String databaseClient = Base64.getEncoder().encodeToString(myResponse.getString("database_client").getBytes());

        String interval_process = Base64.getEncoder().encodeToString(myResponse.getString("interval_process").getBytes());

        String pathCsv = Base64.getEncoder().encodeToString(myResponse.getString("path_csv").getBytes());

        String stringQuery = Base64.getEncoder().encodeToString(myResponse.getString("string_query").getBytes());

        String string_query_dept = Base64.getEncoder().encodeToString(myResponse.getString("string_query_dept").getBytes());

        String tipe_db = Base64.getEncoder().encodeToString(myResponse.getString("tipe_db").getBytes());

        String urlServerText = Base64.getEncoder().encodeToString(myResponse.getString("url_server").getBytes());


        // Append mode keeps any earlier lines. If the file cannot be opened, nothing is written,
        // yet the message below still prints.
        try (PrintWriter p = new PrintWriter(new FileOutputStream("config.dat", true))) {
            p.println("last_id_database=" + lastIdDatabase);
            p.println("kd_jenispajak=" + kdJenispajak);
            p.println("id_client=" + idClient);
            p.println("username=" + username);
            p.println("database_client=" + databaseClient);
            p.println("password=" + passwordText);
            p.println("interval_process=" + interval_process);
            p.println("path_csv=" + pathCsv);
            p.println("string_query=" + stringQuery);
            p.println("string_query_dept=" + string_query_dept);
            p.println("tipe_db=" + tipe_db);
            p.println("url_server=" + urlServerText);
            p.println("kode_aktivasi=" + kode_aktivasi);
            p.println("nama_wp=" + namaWp);
        } catch (FileNotFoundException ignored) {
        }

        System.out.println("Pesan : File config.dat telah dibuat ! ");
    }
}
