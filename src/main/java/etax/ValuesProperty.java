/*
 * Loads the program's settings from config.dat in the configured directory, decodes each
 * Base64-encoded value and copies the results into the shared Main.vo object. Missing files and a
 * non-numeric interval make load return false instead of throwing, so callers must check the
 * result before relying on Main.vo.
 */
package main.java.etax;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Properties;

public class ValuesProperty {
	static boolean load(){
		Properties prop = new Properties();
		// getPathConfig must end with a separator, since the file name is appended directly:
		// "/opt/etax/" gives "/opt/etax/config.dat".
		String path = Main.vo.getPathConfig()+"config.dat";
		try {
			FileInputStream file = new FileInputStream(path);
			prop.load(file);
			file.close();
			// values in config.dat are stored Base64-encoded
			String databaseClient = prop.getProperty("database_client");
			String intervalProcess = prop.getProperty("interval_process");
			String idClient = prop.getProperty("id_client");
			String kdJenispajak = prop.getProperty("kd_jenispajak");
			String lastIdDatabase = prop.getProperty("last_id_database");
			String namaWp = prop.getProperty("nama_wp");
			String password = prop.getProperty("password");
			String pathCsv = prop.getProperty("path_csv");
			String stringQuery = prop.getProperty("string_query");
			String urlServer = prop.getProperty("url_server");
			String username = prop.getProperty("username");
			String stringQueryDept = prop.getProperty("string_query_dept");
			String tipeDb = prop.getProperty("tipe_db");
			// Malformed Base64 makes decode throw IllegalArgumentException, which is not among the
			// caught types, so it leaves the method.
			byte[] decodedBytes_nama_wp = Base64.getDecoder().decode(namaWp);
			byte[] decodedBytes_detik = Base64.getDecoder().decode(intervalProcess);
			byte[] decodedBytes_database_client = Base64.getDecoder().decode(databaseClient);
			byte[] decodedBytes_username_database = Base64.getDecoder().decode(username);
			byte[] decodedBytes_password = Base64.getDecoder().decode(password);
			byte[] decodedBytes_string_query = Base64.getDecoder().decode(stringQuery);
			byte[] decodedBytes_string_query_dept = Base64.getDecoder().decode(stringQueryDept);
			byte[] decodedBytes_tipe_db = Base64.getDecoder().decode(tipeDb);
			byte[] decodedBytes_id_client = Base64.getDecoder().decode(idClient);
			byte[] decodedBytes_url_server = Base64.getDecoder().decode(urlServer);
			byte[] decodedBytes_kd_jenispajak = Base64.getDecoder().decode(kdJenispajak);
			byte[] decodedBytes_path_csv = Base64.getDecoder().decode(pathCsv);
			byte[] decodedBytes_last_id_database = Base64.getDecoder().decode(lastIdDatabase);
					
			// These conversions use the platform default charset, so non-ASCII values come out
			// right only when it matches how config.dat was written.
			String dec_nama_wp = new String(decodedBytes_nama_wp);
			String dec_detik = new String(decodedBytes_detik);
			String dec_database_client = new String(decodedBytes_database_client);
			String dec_username_database = new String(decodedBytes_username_database);
			String dec_password = new String(decodedBytes_password);
			String dec_string_query = new String(decodedBytes_string_query);
			String dec_string_query_dept = new String(decodedBytes_string_query_dept);
			String dec_tipe_db = new String(decodedBytes_tipe_db);
			
			String dec_id_client = new String(decodedBytes_id_client);
			String dec_url_server = new String(decodedBytes_url_server);
			String dec_kd_jenispajak = new String(decodedBytes_kd_jenispajak);
			String dec_path_csv = new String(decodedBytes_path_csv);
			String dec_last_id_database = new String(decodedBytes_last_id_database);
			
			// The interval is parsed before any setter runs, so a non-numeric value such as "30s"
			// returns false with Main.vo unchanged by this call.
			Main.vo.setDetik(Integer.parseInt(dec_detik));
			Main.vo.setIdJnsPjk(dec_kd_jenispajak);
			Main.vo.setLastIdDb(dec_last_id_database);
			Main.vo.setDbClient(dec_database_client);
			Main.vo.setIdClient(dec_id_client);
			Main.vo.setNmWp(dec_nama_wp);
			Main.vo.setPwd(dec_password);
			Main.vo.setStringQuery(dec_string_query);
			Main.vo.setStringQueryDept(dec_string_query_dept);
			Main.vo.setTipeDb(dec_tipe_db);
			Main.vo.setPathRoot(dec_path_csv);
			Main.vo.setUrlServer(dec_url_server);
			Main.vo.setUsrnmDb(dec_username_database);
			// The update address takes at most the first 30 characters of url_server.
			Main.vo.setUpdateUrlFile(dec_url_server.substring(0,Math.min(30, dec_url_server.length())));
			return true;
		}catch (IOException | NumberFormatException e) {
			// The same not-found message is printed for a read failure and for a non-numeric
			// interval.
			System.out.println("File "+path+" tidak ditemukan !");
			return false;
		}
 		
	}
}
