/*
 * Runs each job end to end: a test edits the stub server's settings, starts that server in its own
 * JVM, then runs Main in another JVM whose working folder is the temporary directory and whose
 * standard input holds the typed answers. Reader threads gather both outputs into buffers, which
 * the tests search for messages, menu counts and the records the server printed. Each test's first
 * run answers the activation prompt, which writes config.dat for the runs after it.
 */
package main.java.etax;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job of the program run as its user runs it: Main in its own JVM, in a temporary working folder,
 * its answers on standard input, against the stubs/ server and the sample database in MariaDB.
 */
class EtaxJobsTest {
    static final String JAVA = Path.of(System.getProperty("java.home"), "bin", "java").toString();
    /**
     * Handed to the child JVMs so Main and the stub server find the same classes as the tests.
     */
    static final String CLASSPATH = System.getProperty("java.class.path");
    static final String MENU = "1. Send Data to Server";

    @TempDir
    Path dir;
    JSONObject settings;
    String url;
    Process server;
    /**
     * A StringBuffer because reader threads append while the test reads; every server a test
     * starts writes here.
     */
    StringBuffer serverOut = new StringBuffer();
    /**
     * Read after the forced stop, so it is the program's own status only if it ended before that.
     */
    int exitCode;

    @BeforeEach
    void serverSettings() throws IOException {
        settings = new JSONObject(Files.readString(Path.of("stubs/server.json")));
        // Port 0 lets the system pick a free port, released at once for the stub server to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            settings.put("port", socket.getLocalPort());
        }
        url = "http://localhost:" + settings.getInt("port") + "/etaxapi/";
        // Points every client at this server and the temporary folder, with a trailing slash.
        for (Object client : settings.getJSONArray("clients")) {
            ((JSONObject) client).put("url_server", url).put("path_csv", dir + "/").put("interval_process", "60");
        }
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.destroyForcibly();
    }

    JSONObject client(int index) {
        return settings.getJSONArray("clients").getJSONObject(index);
    }

    void startServer() throws Exception {
        Path file = Files.writeString(dir.resolve("server.json"), settings.toString());
        server = new ProcessBuilder(JAVA, "-cp", CLASSPATH, "stubs/EtaxServer.java", file.toString())
                .redirectErrorStream(true).start();
        read(server, serverOut);
        // Waits up to 60 seconds for the server's startup line; a timeout fails with what it
        // printed.
        assertTrue(waitFor(() -> serverOut.toString().contains("listening"), 60), serverOut.toString());
    }

    static Thread read(Process process, StringBuffer out) {
        // Copies lines until the stream ends, when the process exits or is killed; a read error
        // just ends the copy.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = in.readLine()) != null) out.append(line).append('\n');
            } catch (IOException ignored) {
            }
        });
        reader.start();
        return reader;
    }

    static boolean waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Ten polls a second, so 60 seconds is up to 600 checks; a timeout returns false and
        // leaves the verdict to the caller.
        for (int i = 0; i < seconds * 10; i++) {
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /** Runs the program with the input typed, until it ends or, for the menus that loop, until {@code done}. */
    String run(String input, BooleanSupplier done) throws Exception {
        // The Jakarta zone (UTC+7) fixes the local time of converted dates: in the CSV test 21:45
        // at +0800 is 13:45 UTC, so 20:45 is expected.
        Process program = new ProcessBuilder(JAVA, "-Duser.timezone=Asia/Jakarta", "-cp", CLASSPATH, "main.java.etax.Main")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        StringBuffer out = new StringBuffer();
        Thread reader = read(program, out);
        program.getOutputStream().write(input.getBytes());
        // Closing standard input ends the typed answers, so a program asking for more meets end of
        // input.
        program.getOutputStream().close();
        // The wait's result is ignored; a program still looping in its menu is killed next.
        waitFor(() -> !program.isAlive() || done.getAsBoolean(), 60);
        program.destroyForcibly();
        exitCode = program.waitFor();
        reader.join(5000);
        return out.toString();
    }

    String run(String input) throws Exception {
        return run(input, () -> false);
    }

    String config(String key) {
        Properties props = new Properties();
        try (FileInputStream in = new FileInputStream(dir.resolve("config.dat").toFile())) {
            props.load(in);
        } catch (IOException e) {
            return null;
        }
        return props.getProperty(key) == null ? null : new String(Base64.getDecoder().decode(props.getProperty(key)));
    }

    /** The arrays of records the server printed for one endpoint, in the order they came. */
    List<JSONArray> received(String endpoint) {
        List<JSONArray> arrays = new ArrayList<>();
        for (String line : serverOut.toString().split("\n")) {
            // Server lines read like 'data: 3 records [...]'; the array starts at the first
            // bracket.
            if (line.startsWith(endpoint + ": ")) arrays.add(new JSONArray(line.substring(line.indexOf('['))));
        }
        return arrays;
    }

    static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so a match at the end counts: 'a,b,' split on ','
        // gives three pieces, two matches.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void activationWritesConfigAndShowsMenuAndWrongCodeWritesNothing() throws Exception {
        startServer();
        // The activation answer is typed as the server address, &, and the code; an unknown code
        // must leave no config.dat.
        String out = run(url + "&WRONG\n");
        assertTrue(out.contains(Strings.failed_json), out);
        assertFalse(Files.exists(dir.resolve("config.dat")));

        out = run(url + "&RMS-0001\n0\n");
        assertTrue(out.contains(MENU), out);
        assertEquals(0, exitCode);
        for (String key : new String[] {"nama_wp", "kode_aktivasi", "last_id_database", "kd_jenispajak", "id_client",
                "username", "password", "database_client", "interval_process", "path_csv", "string_query",
                "string_query_dept", "tipe_db", "url_server"}) {
            assertEquals(client(0).getString(key), config(key), key);
        }
    }

    @Test
    void laterStartChecksSettingsThenMenuRepeatsOnUnknownChoiceAndZeroEnds() throws Exception {
        startServer();
        run(url + "&RMS-0001\n0\n");
        // Neither 7 nor x is a choice, so each prints the message and the menu again: once at
        // start plus twice makes three.
        String out = run("7\nx\n0\n");
        assertTrue(out.contains("Config?npwp=P0001"), out);
        assertEquals(2, count(out, "Pilihan yang anda masukkan tidak ada"), out);
        assertEquals(3, count(out, MENU), out);
        assertEquals(0, exitCode);
    }

    @Test
    void unreachableDatabaseIsReported() throws Exception {
        // Activation stores the wrong password, so the later start cannot reach the database and
        // stops before the menu.
        client(0).put("password", "wrong");
        startServer();
        run(url + "&RMS-0001\n0\n");
        String out = run("0\n");
        assertTrue(out.contains(Strings.failed_connect_database), out);
        assertFalse(out.contains(MENU), out);
    }

    @Test
    void newerVersionOnServerDownloadsEtaxJarAndEnds() throws Exception {
        byte[] jar = new byte[5000];
        new java.util.Random(7).nextBytes(jar);
        Path handed = dir.resolve("handed.jar");
        // a url_server shorter than the 30 characters the update address takes
        client(0).put("url_server", url.replace("etaxapi/", ""));
        // A version above the program's own makes it try to update; the file named by jar does not
        // exist yet, so the server cannot hand it out.
        settings.put("ver_etax", Config.version + 0.01).put("jar", handed.toString());
        startServer();
        run(url + "&RMS-0001\n0\n");
        String out = run("");
        assertTrue(out.contains("File has not been updated"), out);
        assertFalse(out.contains("File has been updated"), out);

        Files.write(handed, jar);
        out = run("");
        assertTrue(out.contains("File has been updated"), out);
        assertFalse(out.contains(MENU), out);
        assertArrayEquals(jar, Files.readAllBytes(dir.resolve("Etax.jar")));
    }

    @Test
    void statConfigOneRebuildsConfigAndServerSetsItBack() throws Exception {
        client(0).put("stat_config", "1");
        startServer();
        run(url + "&RMS-0001\n0\n");
        // Puts another Base64 name in config.dat, so a rebuild from the server shows as the
        // original name coming back.
        Files.writeString(dir.resolve("config.dat"), Files.readString(dir.resolve("config.dat"))
                .replaceAll("nama_wp=.*", "nama_wp=" + Base64.getEncoder().encodeToString("Nama Lama".getBytes())));
        run("");
        assertEquals("Rumah Makan Sederhana", config("nama_wp"));

        String out = run("0\n");
        // The server prints the stat_config it holds on each settings request, so 0 proves the
        // previous start reported back; this start then skips the rebuild.
        assertTrue(serverOut.toString().contains("config P0001: stat_config 0"), serverOut.toString());
        assertFalse(out.contains("file have deleted"), out);
        assertTrue(out.contains(MENU), out);
    }

    @Test
    void menuOneSendsRowsAfterLastIdAndStoresTheLastIdSent() throws Exception {
        // The data go to a server that is not up yet at the first rounds, which must be sent again.
        int dataPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            dataPort = socket.getLocalPort();
        }
        // Rows after id 1 are due; the data address points at a port nobody listens on yet.
        client(0).put("last_id_database", "1").put("interval_process", "1")
                .put("url_server", "http://localhost:" + dataPort + "/etaxapi/");
        startServer();
        // Tells the callback whether the data server is up yet, and is killed here since
        // stopServer sees only the last server.
        Process activation = server;
        settings.put("port", dataPort);
        run(url + "&RMS-0001\n1\n", () -> {
            // On each poll: once activation has written config.dat, the data server is started
            // once; the run is done when the stored last id reaches 4.
            if (server == activation && Files.exists(dir.resolve("config.dat"))) {
                try {
                    startServer();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            return "4".equals(config("last_id_database"));
        });
        activation.destroyForcibly();
        assertEquals("4", config("last_id_database"));
        // Rows 2 to 4 of the sample database follow last id 1: three rows, and 4 stored.
        JSONArray rows = received("data").get(0);
        assertEquals(3, rows.length());
        JSONObject row = rows.getJSONObject(0);
        assertEquals("2", row.getString("id_transaksi"));
        assertEquals("P0001", row.getString("kd_client"));
        assertEquals("Rumah Makan Sederhana", row.getString("nama_wp"));
        assertEquals("Pajak Restoran", row.getString("jenis_pajak"));
        assertEquals("2026-01-15 19:45:00", row.getString("waktu_trx"));
        assertEquals("320000.00", row.getString("nilai_trx"));
        assertEquals("20000.00", row.getString("disc_trx"));
        assertEquals("Makan malam", row.getString("keterangan"));
    }

    @Test
    void menuTwoSendsCommaAndSemicolonRowsOfTheCsvFile() throws Exception {
        startServer();
        // A file named csv and a backslash in the folder path_csv names; one row uses commas, the
        // other semicolons.
        Files.writeString(dir.resolve("csv\\"),
                "T001,Kasir1,15/01/2026 12:10:00 +0700,Meja 3,Pajak Restoran,150000,1,150000,0,0,Makan siang\n"
                + "T002;Kasir1;15/01/2026 21:45:00 +0800;Meja 5;Pajak Restoran;320000;1;320000;20000;0;Makan malam\n");
        run(url + "&RMS-0001\n2\n", () -> !received("data").isEmpty());
        JSONArray rows = received("data").get(0);
        assertEquals(2, rows.length());
        JSONObject first = rows.getJSONObject(0);
        assertEquals("T001", first.getString("id_transaksi"));
        // 12:10 at +0700 is already Jakarta time; the second row's +0800 moves back an hour.
        assertEquals("2026-01-15 12:10:00", first.getString("waktu_trx"));
        assertEquals("150000", first.getString("nilai_trx"));
        assertEquals("02", first.getString("kd_jenispajak"));
        assertEquals("Makan siang", first.getString("keterangan"));
        JSONObject second = rows.getJSONObject(1);
        assertEquals("2026-01-15 20:45:00", second.getString("waktu_trx"));
        assertEquals("20000", second.getString("disc_trx"));
    }

    static void workbook(Workbook workbook, Path file) throws IOException {
        Sheet sheet = workbook.createSheet();
        // Header on row index 13, name in column A and amount in column J; from index 14 an item
        // row, then a subtotal row.
        Row header = sheet.createRow(13);
        header.createCell(0).setCellValue("Nama");
        header.createCell(9).setCellValue("Jumlah");
        String[][] rows = {{"Budi", "Nasi Goreng", "2", "25,000"}, {"", "SUB TOTAL", "", "25,000"}};
        for (int i = 0; i < rows.length; i++) {
            Row row = sheet.createRow(14 + i);
            row.createCell(0).setCellValue(rows[i][0]);
            row.createCell(2).setCellValue(rows[i][1]);
            row.createCell(5).setCellValue(rows[i][2]);
            row.createCell(9).setCellValue(rows[i][3]);
        }
        try (FileOutputStream out = new FileOutputStream(file.toFile())) {
            workbook.write(out);
        }
        workbook.close();
    }

    @Test
    void menuThreeSendsEveryWorkbookOfTheFolder() throws Exception {
        startServer();
        Path folder = Files.createDirectory(dir.resolve("excel"));
        workbook(new XSSFWorkbook(), folder.resolve("2026-01-15.xlsx"));
        workbook(new HSSFWorkbook(), folder.resolve("2026-01-16.xls"));
        // First a folder that does not exist, then menu 3 again with one .xlsx and one .xls book.
        run(url + "&RMS-0001\n3\n" + dir.resolve("none") + "\n3\n" + folder + "\n");
        List<JSONArray> sent = received("Excel");
        assertEquals(2, sent.size(), serverOut.toString());
        List<String> files = new ArrayList<>();
        for (JSONArray rows : sent) {
            // One record per book: the subtotal row is not sent and 25,000 loses its comma;
            // timeDoc is the file name without extension.
            assertEquals(1, rows.length());
            assertEquals("Budi Nasi Goreng=25000", rows.getJSONObject(0).getString("value"));
            files.add(rows.getJSONObject(0).getString("timeDoc"));
        }
        assertTrue(files.contains("2026-01-15") && files.contains("2026-01-16"), files.toString());
    }

    @Test
    void menuFourSendsTheRowsOfADateThenOfAMonth() throws Exception {
        startServer();
        String out = run(url + "&RMS-0002\n4\n2026-01-15\n4\n2026-01\n0\n");
        List<JSONArray> sent = received("Sqlserver");
        assertEquals(2, sent.size(), serverOut.toString());
        // Two rows on the date, three in the month, each answer sent as one post.
        assertEquals(2, sent.get(0).length());
        JSONObject row = sent.get(0).getJSONObject(1);
        assertEquals("2026-01-15", row.getString("tgl_transaksi"));
        assertEquals("Es Teh", row.getString("keterangan"));
        assertEquals("-", row.getString("kode_item"));
        assertEquals("P0002", row.getString("npwpd"));
        assertEquals(3, sent.get(1).length());
        assertEquals("2026-01-20", sent.get(1).getJSONObject(2).getString("tgl_transaksi"));
        assertEquals(3, count(out, MENU), out);
        assertEquals(0, exitCode);
    }
}
