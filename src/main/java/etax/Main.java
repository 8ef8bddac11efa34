/*
 * Starts the client and handles the server's replies. main sets up the shared ValuesObject and the
 * stdin Scanner. If saved properties load, it asks the server for its config; otherwise it asks
 * the user for an activation URL and code. Three callbacks react to responses: onTaskConnect
 * finishes activation or steps through queued Excel files, and sendGet applies the config reply,
 * which may self-update the jar or rewrite config.dat. sendPost reports a finished upload and, for
 * choice 1, saves the last sent id. loadDb opens the database and shows the menu.
 */
package main.java.etax;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Properties;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Main implements OnTaskConnect, InterfaceList.SendGet, InterfaceList.SendPost{
    /**
     * Folder of the config.dat that sendGet deletes and recreates.
     */
    static String path_config = "./";
    /**
     * File name of the jar that an update overwrites under the root path.
     */
    static String typeEtax = "Etax.jar";
    /**
     * Single shared state object. main creates it before any other step, and other classes read it
     * as Main.vo.
     */
    static ValuesObject vo;

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        System.out.println("Version : "+Config.version);
        vo = new ValuesObject();
        
        Scanner scan = new Scanner(System.in);
        vo.setScanner(scan);
        
        Boolean loaded = ValuesProperty.load();
        if (loaded) {
            checkDataConfig();
        } else {
            cek_auth();
        }
    }
    
    static void loadDb() {
        // Prints the loaded settings with the password masked as ****.
        System.out.println(Config.version+";"+vo.getDbClient()+";"+vo.getUsrnmDb()+";"+"****"+";"+vo.getStringQueryDept()+";"+vo.getIdClient());
        vo.setConn();
        // setConn leaves conn null when the connection fails, so the menu is shown only on
        // success.
        if (vo.getConn()!=null) {
            vo.setStatServer(DbConnection.statServer);
            ListMenu.load();
        } else {
            System.out.println(Strings.failed_connect_database);
        }
    }

    static void checkDataConfig() {
        // Asks the server's Config endpoint for this client's settings, keyed by npwp set to the
        // client id.
        String url = vo.getUrlServer() + "Config?npwp=" + vo.getIdClient();
        System.out.println(url);
        ConnectHttp conHttp = new ConnectHttp();
        conHttp.sendGet(url);
    }
    
    static void cek_auth() {
        System.out.println("Silahkan masukkan url dan kode aktivasi : ");
        
        // Expects one token shaped url&code. For example, base&K1 gives base?kode=K1, and input
        // without & gives base?kode= with an empty code. Text after a second & is dropped.
        String input = vo.getScanner().next();
        String[] parts = input.split("&");
        String url = parts[0];
        String kode = parts.length > 1 ? parts[1] : "";
        
        ConnectHttp conHttp = new ConnectHttp();
        url = url+"?kode="+kode;
        conHttp.call_me(url);
    }

    @Override
    public void onTaskConnect(String data, int stat) {
        // A 200 reply whose body is call_me finishes activation by reloading the saved properties
        // and opening the database.
        if (stat == 200 && data.equalsIgnoreCase("call_me")) {
            Boolean loaded = ValuesProperty.load();
            if (loaded) {
                loadDb();
            } else {
                System.out.println(Strings.failed_json);
            }
        } else {
            // Any other reply matters only for Excel upload (choice 3), so files go out one per
            // reply. With 3 queued files, the replies move the index to 1 and 2, which load those
            // files. The third reply moves it to 3, which is not below the list size, so that
            // reply is just printed.
            if (vo.getPilihan() == 3) {
                int uploadedIndexFile = vo.getUploadedIndexFile()+1;
                vo.setUploadedIndexFile(uploadedIndexFile);
                if (vo.getListFile().size() > uploadedIndexFile) {
                    System.out.println(data + "\n");
                    System.out.println("============================\n");
                    LoadPostExcel.loadExcelFile(vo.getListFile().get(uploadedIndexFile));
                } else {
                    System.out.println(data + "\n");
                    System.out.println("============================\n");
                }
            }
        }
    }
    
    @Override
    public void sendGet(String data, int stat) {
        try {
            System.out.println("checkConfig :"+data);
            // getInt and getString throw JSONException on missing keys, and the outer catch logs
            // it.
            JSONObject jsonObject = new JSONObject(data);
            int success = jsonObject.getInt("success");
            if (success==1) {
                String fungsi = jsonObject.getString("fungsi");
                if (fungsi.equalsIgnoreCase("krmDataJsonConfig")) {
                    String message = jsonObject.getString("message");
                    if (!message.equalsIgnoreCase("")) {
                        // message carries a nested JSON object in string form.
                        JSONObject jsonMessage = new JSONObject(message);
                        Double verEtax = jsonMessage.getDouble("ver_etax");
                        // A ver_etax newer than Config.version triggers a self-update. The jar at
                        // the update URL is written over the root path plus Etax.jar, and the
                        // process exits whatever the outcome.
                        if (typeEtax.equalsIgnoreCase("Etax.jar") && verEtax>Config.version) {
                            String nameFile = vo.getPathRoot()+typeEtax;
                            try (BufferedInputStream in = new BufferedInputStream(new URL(vo.getUpdateUrlFile()).openStream());
                                FileOutputStream fileOutputStream = new FileOutputStream(nameFile)) {
                                byte dataBuffer[] = new byte[1024];
                                int bytesRead;
                                while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
                                    fileOutputStream.write(dataBuffer, 0, bytesRead);
                                }
                            } catch (IOException ex) {
            
                            }
                            try {
                                InputStream in = new URL(vo.getUpdateUrlFile()).openStream();
                                // REPLACE_EXISTING lets this copy overwrite the file the loop
                                // above wrote.
                                Files.copy(in, Paths.get(nameFile), StandardCopyOption.REPLACE_EXISTING);
                                System.out.println("File has been updated. Please reopen app.");
                            } catch (IOException ex) {
                                System.out.println("File has not been updated : " + ex);
                            }
                            System.exit(0);
                        }
                        String statConfig = jsonMessage.getString("stat_config");
                        // stat_config 1 asks for a fresh config. config.dat is recreated from the
                        // message, the server is told through EditStatConfig, and the method
                        // returns without opening the database. The database is opened when the
                        // delete fails or stat_config is not 1.
                        if (statConfig.equalsIgnoreCase("1")){
                            String pathConfig = path_config + "config.dat";
                            File f = new File(pathConfig);
                            if (f.delete()) {
                                System.out.println("file have deleted");
                                ConfigFile.create(message);

                                ConnectHttp conHttp = new ConnectHttp();
                                String url = vo.getUrlServer()+"EditStatConfig";
                                conHttp.sendPost(url, vo.getIdClient());
                                return;
                            }
                        }
                    }
                    // This is reached for an empty message too, so a matching reply without config
                    // still opens the database.
                    loadDb();
                }
            } else {
                System.out.println(Strings.failed_json);
            }
        } catch (JSONException ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void sendPost(String data, int stat) {
        // Non-200 replies are ignored entirely.
        if (stat == 200) {
            try {
                System.out.println("sendPost :"+data);

                JSONObject jsonObject = new JSONObject(data);
                int success = jsonObject.getInt("success");
                if (success==1) {
                    String fungsi = jsonObject.getString("fungsi");
                    // The acknowledgement of the EditStatConfig post ends here without output.
                    if (fungsi.equalsIgnoreCase("krmDataJsonEditStatConfig")) {
                        return;
                    }
                } else {
                    System.out.println(Strings.failed_json);
                    return;
                }
                
                // Any other successful reply is an upload result. The record count comes from the
                // last query run stored in vo.
                DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
                LocalDateTime now = LocalDateTime.now();
                String message = dtf.format(now) +", berhasil dibaca " + vo.getCountTable()+ " record";

                System.out.println(message + "\n");
                System.out.println("============================\n");
                // Only the database sync (choice 1) saves its progress; other choices go back to
                // the menu.
                if (vo.getPilihan() != 1) {
                    ListMenu.load();
                } else {
                    // All properties are read first. The file is then rewritten with
                    // last_id_database Base64-encoded from its default-charset bytes, so 42
                    // becomes NDI=. Opening the output stream truncates the file, so loading must
                    // finish before that happens.
                    try (FileInputStream in = new FileInputStream("./config.dat")) {
                        Properties props = new Properties();
                        props.load(in);

                        try (FileOutputStream out = new FileOutputStream("./config.dat")) {
                            String enc_last_id_database = Base64
                                    .getEncoder()
                                    .encodeToString(vo.getLastIdDb().getBytes());

                            props.setProperty("last_id_database", enc_last_id_database);
                            props.store(out, null);
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } catch (JSONException ex) {
                Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
