/*
 * Reads the CSV file at pathRoot plus csv\ and turns each row into a JSON transaction object,
 * filled with client values from Main.vo getters. It then hands the whole array to
 * ConnectHttp.sendPostCsv, which posts it and moves the file.
 */
package main.java.etax;

import au.com.bytecode.opencsv.CSVReader;

import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadPostCsv {
    /**
     * If the file cannot be read or any row's time fails to parse, nothing is sent: scheduling is
     * switched off and the menu is shown again.
     */
    static void request() {
        JSONArray array = new JSONArray();
        String pathCsv = Main.vo.getPathRoot() + "csv\\";
        try (CSVReader csvReader = new CSVReader(new FileReader(pathCsv))) {
            List<String[]> content = csvReader.readAll();


            for (String[] row : content) {
                // CSVReader splits on commas, so a row that comes back as one field is split again
                // on semicolons, which lets semicolon files work too. Each row then needs at least
                // 11 fields, since indexes up to 10 are read and only JSONException is caught per
                // row.
                if (row.length == 1) row = row[0].split(";");

                JSONObject item = new JSONObject();
                try {

                    String waktu = "";
                    // A missing third field is printed and leaves waktu empty, which the parse
                    // below rejects with ParseException, aborting the whole file.
                    try {
                        waktu = row[2];
                    } catch (Exception e) {
                        System.out.println(e.toString());
                    }

                    // Input times carry a zone offset and are rewritten in the JVM's default zone;
                    // for example, 10:00:00 +0700 read on a UTC machine becomes 03:00:00.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss Z");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                    Date date = sdf.parse(waktu);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);

                    String strDate = sdf1.format(cal.getTime());

                    // Columns used: 0 id, 2 time, 4 tax type, 5 value, 8 discount, 10 note;
                    // columns 1, 3, 6, 7 and 9 are not read.
                    item.put("kd_client", Main.vo.getIdClient());
                    item.put("id_transaksi", row[0]);
                    item.put("waktu_trx", strDate);
                    item.put("nilai_trx", row[5]);
                    item.put("kd_jenispajak", Main.vo.getIdJnsPjk());
                    item.put("jenis_pajak", row[4]);
                    item.put("disc_trx", row[8]);
                    item.put("keterangan", row[10]);
                    item.put("nama_wp", Main.vo.getNmWp());
                    array.put(item);
                } catch (JSONException ex) {
                    System.out.println(Strings.failed_json);
                }
            }

            // The array is posted even when every row was skipped, in which case [] is sent.
            ConnectHttp conHttp = new ConnectHttp();
            conHttp.sendPostCsv(Main.vo.getUrlServer(), array.toString());


        } catch (IOException | ParseException ex) {
            System.out.println("Telah terjadi kesalahan !. Beberapa hal yang menjadi penyebab adalah : \n");
            System.out.println("1. File Tidak Ditemukan pada path : " + pathCsv + "\n2. " +
                    "Format data dalam file yang diupload tidak benar. Silahkan sesuaikan dengan Manual Book yang tersedia\n============================\n");
            Main.vo.setScheduleService(false);
            ListMenu.load();
        }
    }
}
