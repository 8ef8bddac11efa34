/*
 * Reads rows from the client's database and posts them to the server as JSON. direct is the
 * incremental sync: it fetches only rows with id_transaksi above the stored last id, advances that
 * id while reading, and restores it if the POST does not return 200. fromSQLServer runs the
 * configured query for one day or month typed by the user, sending null columns as - and escaping
 * & as /and/. Both store the row count in Main.vo and return to the menu on SQL or JSON errors.
 */
package main.java.etax;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostData {
    
    static void direct() {
        // Closing the statement also closes its result set.
        try (Statement myStmt = Main.vo.getConn().createStatement()) {
            // A WHERE clause is appended to the configured query, so the query must not already
            // have one. For example, a stored id of 100 selects rows with id_transaksi above 100.
            ResultSet myRs = myStmt.executeQuery(Main.vo.getStringQuery()+" WHERE id_transaksi > "+Main.vo.getLastIdDb());
            // Remembered so the id can be rolled back if the upload fails.
            String lastIdDb = Main.vo.getLastIdDb();
            int countTable = 0;
            JSONArray array = new JSONArray();
            while (myRs.next()) {
                // The stored id ends as the id of the last row read, so its value depends on the
                // query's row order. For example, rows 101, 102 and 103 leave 103.
                Main.vo.setLastIdDb(myRs.getString("id_transaksi"));
                JSONObject item = new JSONObject();
                item.put("kd_client", Main.vo.getIdClient());
                item.put("nama_wp", myRs.getString("nama_wp"));
                item.put("kd_jenispajak", myRs.getString("kd_jenispajak"));
                item.put("jenis_pajak", myRs.getString("jenis_pajak"));
                item.put("id_transaksi", Main.vo.getLastIdDb());
                item.put("waktu_trx", myRs.getString("waktu_trx"));
                item.put("nilai_trx", myRs.getString("nilai_trx"));
                item.put("disc_trx", myRs.getString("disc_trx"));
                item.put("keterangan", myRs.getString("keterangan"));
                array.put(item);
                countTable++;
            }
            // Main.sendPost prints this count after an upload.
            Main.vo.setCountTable(countTable);

            // The array is posted even when no row was new, as [].
            ConnectHttp conHttp = new ConnectHttp();
            // Rows the server did not take are sent again in the next round.
            if (conHttp.sendPost(Main.vo.getUrlServer(), array.toString()) != 200) {
                Main.vo.setLastIdDb(lastIdDb);
            }
        } catch (SQLException | JSONException e) {
            System.out.println("Telah Terjadi Kesalahan !. Beberapa hal yang menjadi penyebab adalah sebagai berikut :");
            System.out.println("\n1. Nama Database '" + Main.vo.getDbClient() + "' tidak ditemukan !. Silahkan dicek pada file config.dat / database Anda"
                    + "\n2. Server Database sedang down."
                    + "\n3. Server Database sudah kehabisan waktu koneksi !. Silahkan diulangi lagi"
                    + "\n4. Koneksi internet terputus !. Silahkan sambungkan dengan jaringan\n"
                    + "============================\n");
            ListMenu.load();
        }
    }

    static void fromSQLServer(String tgl) {
        try (Statement myStmt = Main.vo.getConn().createStatement()) {
            String replaceStringQuery = Main.vo.getStringQuery();
            // A seven-character value is taken as year and month, so the day part of the query's
            // date pattern is cut. The pattern style that is checked depends on statServer being 1
            // or 2.
            if (tgl.length() == 7) {
                if (Main.vo.getStatServer() == 2 && replaceStringQuery.contains("yyyy-MM-dd")) {
                    replaceStringQuery = replaceStringQuery.replace("yyyy-MM-dd", "yyyy-MM");
                }
                if (Main.vo.getStatServer() == 1 && replaceStringQuery.contains("%Y-%m-%d")) {
                    replaceStringQuery = replaceStringQuery.replace("%Y-%m-%d", "%Y-%m");
                }
            }
            // Every @value in the query is replaced by the raw input text.
            replaceStringQuery = replaceStringQuery.replace("@value", tgl);

            System.out.println(replaceStringQuery);
            ResultSet myRs = myStmt.executeQuery(replaceStringQuery);
            int countTable = 0;
            JSONArray array = new JSONArray();
            while (myRs.next()) {
                JSONObject item = new JSONObject();
                String objectValue;
                // Null columns are sent as -, and keterangan is trimmed.
                objectValue = (myRs.getString("tgl_transaksi") != null ? myRs.getString("tgl_transaksi") : "-");
                item.put("tgl_transaksi", objectValue);
                objectValue = (myRs.getString("keterangan") != null ? myRs.getString("keterangan") : "-");
                item.put("keterangan", objectValue.trim());
                objectValue = (myRs.getString("jumlah") != null ? myRs.getString("jumlah") : "-");
                item.put("jumlah", objectValue);
                objectValue = (myRs.getString("disc") != null ? myRs.getString("disc") : "-");
                item.put("disc", objectValue);
                objectValue = (myRs.getString("harga") != null ? myRs.getString("harga") : "-");
                item.put("harga", objectValue);
                objectValue = (myRs.getString("qty") != null ? myRs.getString("qty") : "-");
                item.put("qty", objectValue);
                objectValue = (myRs.getString("kode_item") != null ? myRs.getString("kode_item") : "-");
                item.put("kode_item", objectValue);
                //get by ValuesObject
                item.put("nama_wp", Main.vo.getNmWp());
                item.put("npwpd", Main.vo.getIdClient());
                array.put(item);
                countTable++;
            }
            Main.vo.setCountTable(countTable);

            // & is rewritten as /and/ before posting, as in the Excel upload.
            String modifArray = array.toString().replace("&", "/and/");
            String urlServerSpesifik = Main.vo.getUrlServer() + "Sqlserver";

            ConnectHttp conHttp = new ConnectHttp();
            conHttp.sendPost(urlServerSpesifik, modifArray);
        } catch (SQLException | JSONException e) {
            // Any SQL or JSON error is reported as a wrong date format.
            System.out.println(Strings.wrong_format);
            ListMenu.load();
        }
    }
}
