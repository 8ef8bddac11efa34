/*
 * Sends HTTP requests to the server and reports each outcome through methods of a newly created
 * Main object. sendGet and call_me issue GET requests, while sendPostCsv, sendPostExcel and
 * sendPost POST a body of the form parameter=<text>. After a 200 reply, the two upload methods
 * copy the uploaded file into a move folder, delete the source and add a timestamp prefix.
 * sendPostCsv takes its path from the Base64 path_csv entry in config.dat, and call_me appends
 * activation settings to that same file with the key layout ConfigFile.create uses.
 */
package main.java.etax;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state; each method opens its own HttpURLConnection and creates its own Main
 * to report to.
 */
class ConnectHttp {
    /**
     * Sent as the User-Agent header on every request this class makes.
     */
    private final String USER_AGENT = "Mozilla/5.0";

    /**
     * Passes the whole body, with line breaks dropped by readLine, to Main.sendGet along with the
     * status. Any IOException, including the one getInputStream throws for a 4xx or 5xx status,
     * leads instead to Main.sendGet(Strings.failed_connect_server, 0).
     */
    void sendGet(String url) {
        Main callback = new Main();
        try {

            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            // optional default is GET
            con.setRequestMethod("GET");

            //add request header
            con.setRequestProperty("User-Agent", USER_AGENT);

            // getResponseCode sends the request, so the status is printed even when reading the
            // body later fails.
            int responseCode = con.getResponseCode();
            System.out.println("Response Code : " + responseCode);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuilder response = new StringBuilder();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            callback.sendGet(response.toString(), responseCode);

        } catch (IOException e) {
            callback.sendGet(Strings.failed_connect_server, 0);
        }

    }

    /**
     * Posts the CSV rows as JSON and, only after a 200 reply, moves the CSV file into the move
     * folder. Main.onTaskConnect receives the sent text, never the reply body. The status is
     * passed after a completed move attempt, and 0 is passed when the connection or config.dat
     * could not be read.
     */
    void sendPostCsv(String url, String text) {
        Main callback = new Main();
        try {

            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            //add request header
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", USER_AGENT);
            con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

            String urlParameters = "parameter=" + text;

            // Send post request
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            int responseCode = con.getResponseCode();
            // Any status other than 200 stops here, so the CSV file stays in place and can be sent
            // again.
            if (responseCode != 200) {
                callback.onTaskConnect(Strings.failed_connect_server, 0);
                return;
            }

            // config.dat is read with Properties, so when activation has appended several sets of
            // lines, the last value of each key wins.
            Properties prop = new Properties();
            String path = "./config.dat";
            FileInputStream file = new FileInputStream(path);
            prop.load(file);
            file.close();

            byte[] decodedBytes_path_csv = Base64.getDecoder().decode(prop.getProperty("path_csv"));
            // path_csv is stored Base64-encoded and is expected to end in a backslash. For
            // example, a decoded "C:\data\" gives the source file "C:\data\csv\" and the move folder
            // "C:\data\move\".
            String dec_path_csv = new String(decodedBytes_path_csv) + "csv\\";
            String dec_path_move = new String(decodedBytes_path_csv) + "move\\";

            Date now = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
            // The pattern uses hyphens instead of colons, which Windows file names do not allow.
            // It becomes a prefix of the form dd-MM-yyyy HH-mm-ss_ on the moved file.
            String tgl = dateFormat.format(now) + "_";

            File sourcefile = new File(dec_path_csv);
            File destFolderfile = new File(dec_path_move);

            // Takes the text after the last backslash of the absolute path as the file name, so
            // these paths assume Windows separators.
            String nama_file = sourcefile.getAbsolutePath().substring(sourcefile.getAbsolutePath().lastIndexOf("\\") + 1);
            File destFile = new File(dec_path_move + nama_file);
            // mkdir creates only the last folder level. If its parent is missing, opening the
            // destination below fails with FileNotFoundException and the message about config.dat
            // is printed.
            if (!destFolderfile.exists()) {
                System.out.println("folder tidak ditemukan");
                if (destFolderfile.mkdir()) {
                    System.out.println(Strings.folder_created);
                }

            }
            // The file is copied rather than renamed, so the source is deleted only after every
            // byte has been written. An IOException during the copy leaves the source untouched.
            try (FileInputStream fis = new FileInputStream(sourcefile);
                 FileOutputStream fos = new FileOutputStream(destFile)) {

                byte[] buffer = new byte[1024];
                int length;

                while ((length = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }

                fis.close();
                fos.close();

                if (sourcefile.exists()) {

                    if (sourcefile.delete()) {
                        System.out.println(Strings.deleted_file);
                    }
                }


                // The copy is then renamed to carry the timestamp prefix. If renameTo fails, the
                // copy keeps its plain name in the move folder.
                File renFile = new File(dec_path_move + tgl + nama_file);
                if (destFile.renameTo(renFile)) {
                    System.out.println(Strings.file_had_been_moved + dec_path_move);
                }

            } catch (FileNotFoundException ex) {
                System.out.println("File tidak ditemukan ! Silahkan di cek kembali pada config.dat");
            } catch (IOException ex) {
                System.out.println("Kesalahan dalam mengakses file !");
            }
            // Reached even when the move failed, since the inner catches only print a message.
            callback.onTaskConnect(text, responseCode);

        } catch (IOException ex) {
            callback.onTaskConnect(text, 0);
        }

    }

    /**
     * Does the same upload and move as sendPostCsv, but the file comes from pathExcel and the move
     * folder from pathRoot, and on success Main.onTaskConnect gets the reply body. For example,
     * pathExcel C:\in\report.xlsx with pathRoot C:\root\ is copied to C:\root\move\report.xlsx,
     * the source is deleted, and the copy is renamed with the timestamp prefix.
     */
    void sendPostExcel(String url, String text, String pathExcel, String pathRoot) {
        Main callback = new Main();
        try {

            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            //add request header
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", USER_AGENT);
            con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

            String urlParameters = "parameter=" + text;

            // Send post request
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            int responseCode = con.getResponseCode();
            // As in sendPostCsv, a status other than 200 reports Strings.failed_connect_server
            // with 0 and skips the move.
            if (responseCode != 200) {
                callback.onTaskConnect(Strings.failed_connect_server, 0);
                return;
            }

            Properties prop = new Properties();
            String path = "./config.dat";
            FileInputStream file = new FileInputStream(path);
            prop.load(file);
            file.close();

            // Unlike sendPostCsv, the move folder comes from the caller's pathRoot rather than
            // from path_csv in config.dat.
            String dec_path_move = pathRoot + "move\\";

            Date now = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
            String tgl = dateFormat.format(now) + "_";

            File sourcefile = new File(pathExcel);
            File destFolderfile = new File(dec_path_move);

            String nama_file = sourcefile.getAbsolutePath().substring(sourcefile.getAbsolutePath().lastIndexOf("\\") + 1);
            File destFile = new File(dec_path_move + nama_file);
            if (!destFolderfile.exists()) {
                System.out.println("folder tidak ditemukan");
                if (destFolderfile.mkdir()) {
                    System.out.println(Strings.folder_created);
                }

            }
            try (FileInputStream fis = new FileInputStream(sourcefile);
                 FileOutputStream fos = new FileOutputStream(destFile)) {

                byte[] buffer = new byte[1024];
                int length;

                while ((length = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }

                fis.close();
                fos.close();

                if (sourcefile.exists()) {

                    if (sourcefile.delete()) {
                        System.out.println(Strings.deleted_file);
                    }
                }


                File renFile = new File(dec_path_move + tgl + nama_file);
                if (destFile.renameTo(renFile)) {
                    System.out.println(Strings.file_had_been_moved + dec_path_move);
                }

            } catch (FileNotFoundException ex) {
                System.out.println("File tidak ditemukan ! Silahkan di cek kembali pada config.dat");
            } catch (IOException ex) {
                System.out.println("Kesalahan dalam mengakses file !");
            }

            // The reply body is read only after the file has been moved. A failure while reading
            // it therefore reports the sent text with status 0 even though the file already sits
            // in the move folder.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuilder response = new StringBuilder();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            callback.onTaskConnect(response.toString(), responseCode);

        } catch (IOException ex) {
            callback.onTaskConnect(text, 0);
        }

    }

    /**
     * Does not check the status. For 4xx and 5xx, getInputStream throws, the IOException is only
     * logged, and Main.sendPost is never called. Returns the status, or 0 when no reply was read.
     */
    int sendPost(String url, String text) {
        Main callback = new Main();
        try {

            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            //add request header
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", USER_AGENT);
            con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

            String urlParameters = "parameter=" + text;

            // Send post request
            con.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            int responseCode = con.getResponseCode();
            System.out.println("Data berhasil dikirim ! ");
            System.out.println("Response Code : " + responseCode);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuilder response = new StringBuilder();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            // Main.sendPost gets the body with line breaks removed, and the same status is
            // returned to the caller.
            callback.sendPost(response.toString(), responseCode);
            return responseCode;

        } catch (IOException ex) {
            // Logged with no message of its own; the caller sees only the returned 0.
            Logger.getLogger(ConnectHttp.class.getName()).log(Level.SEVERE, null, ex);
            return 0;
        }

    }

    /**
     * Fetches activation settings by GET. When the JSON field pesan equals 1, it appends them
     * Base64-encoded to config.dat and calls Main.onTaskConnect with the text call_me and the
     * status. Any other pesan prints Strings.failed_json. A connection failure, error status,
     * non-JSON reply or missing field prints one message and skips the callback.
     */
    void call_me(String url) {
        Main callback = new Main();
        try {
            String text = "call_me";
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            // optional default is GET
            con.setRequestMethod("GET");

            //add request header
            con.setRequestProperty("User-Agent", USER_AGENT);

            int responseCode = con.getResponseCode();
            System.out.println("Response Code : " + responseCode);

            StringBuilder response = new StringBuilder();
            // try-with-resources closes the reader even when a readLine call throws.
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()))) {
                String inputLine;

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            }

            JSONObject myResponse = new JSONObject(response.toString());
            // the password is masked before the response is printed
            JSONObject logResponse = new JSONObject(myResponse.toString());
            if (logResponse.has("password")) logResponse.put("password", "***");
            System.out.println(logResponse.toString());

            // getString throws JSONException when pesan is absent, which lands in the catch at the
            // end.
            String pesan = myResponse.getString("pesan");
            if (pesan.equalsIgnoreCase("1")) {
                // All fourteen fields are encoded before config.dat is opened, so one missing
                // field aborts with nothing written.
                String nama_wp = Base64.getEncoder().encodeToString(myResponse.getString("nama_wp").getBytes());

                String kode_aktivasi = Base64.getEncoder().encodeToString(myResponse.getString("kode_aktivasi").getBytes());

                String last_id_database = Base64.getEncoder().encodeToString(myResponse.getString("last_id_database").getBytes());

                String kd_jenispajak = Base64.getEncoder().encodeToString(myResponse.getString("kd_jenispajak").getBytes());

                String id_client = Base64.getEncoder().encodeToString(myResponse.getString("id_client").getBytes());

                String username = Base64.getEncoder().encodeToString(myResponse.getString("username").getBytes());

                String password = Base64.getEncoder().encodeToString(myResponse.getString("password").getBytes());

                String database_client = Base64.getEncoder().encodeToString(myResponse.getString("database_client").getBytes());

                String interval_process = Base64.getEncoder().encodeToString(myResponse.getString("interval_process").getBytes());

                String path_csv = Base64.getEncoder().encodeToString(myResponse.getString("path_csv").getBytes());

                String string_query = Base64.getEncoder().encodeToString(myResponse.getString("string_query").getBytes());

                String string_query_dept = Base64.getEncoder().encodeToString(myResponse.getString("string_query_dept").getBytes());

                String tipe_db = Base64.getEncoder().encodeToString(myResponse.getString("tipe_db").getBytes());

                String url_server = Base64.getEncoder().encodeToString(myResponse.getString("url_server").getBytes());

                // Key names and order match ConfigFile.create. If the file cannot be opened,
                // nothing is written, but the callback below still runs.
                try (PrintWriter p = new PrintWriter(new FileOutputStream("config.dat", true))) {
                    p.println("last_id_database=" + last_id_database);
                    p.println("kd_jenispajak=" + kd_jenispajak);
                    p.println("id_client=" + id_client);
                    p.println("username=" + username);
                    p.println("database_client=" + database_client);
                    p.println("password=" + password);
                    p.println("interval_process=" + interval_process);
                    p.println("path_csv=" + path_csv);
                    p.println("string_query=" + string_query);
                    p.println("string_query_dept=" + string_query_dept);
                    p.println("tipe_db=" + tipe_db);
                    p.println("url_server=" + url_server);
                    p.println("kode_aktivasi=" + kode_aktivasi);
                    p.println("nama_wp=" + nama_wp);
                } catch (FileNotFoundException ignored) {
                }

                callback.onTaskConnect(text, responseCode);
            } else {
                System.out.println(Strings.failed_json);
            }
        } catch (IOException | JSONException e) {
            System.out.println("Pesan : Terdapat kesalahan dalam pengiriman data url/kode aktivasi ! Mohon untuk dicek kembali");
        }

    }
}
