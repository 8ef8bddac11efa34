/*
 * Holds all settings and run state in one mutable object that Main creates and other classes share
 * as Main.vo. Most members are plain getters and setters. setUpdateUrlFile builds a full URL from
 * a base, and setConn opens the database connection from the stored fields.
 */
package main.java.etax;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Scanner;

public class ValuesObject {
    String database_client;
    String username_database;
    String password;
    String id_client;
    String string_query;
    String url_server;
    String nama_wp;
    /**
     * Rows read by the last query run; Main.sendPost prints it after an upload.
     */
    int countTable = 0;
    /**
     * Set only by setConn. It stays null when DbConnection gives no connection, which Main.loadDb
     * checks.
     */
    Connection conn;
    String string_query_dept;
    String tipeDb;
    String path_config = "./";
    int checkConfig = 0;
    String path_root;
    /**
     * Period in seconds for LoopingRequest's timer. It starts at 0, so it must be set to a
     * positive value before scheduling.
     */
    int detik;
    /**
     * Last id sent. PostData.direct advances it while reading and restores it on a failed post,
     * and Main.sendPost saves it Base64-encoded in config.dat.
     */
    String last_id_database;
    String id_jenispajak;
    /**
     * Gate for the scheduled task. LoopingRequest sets it true, and errors in the scheduler or
     * Excel loading clear it.
     */
    Boolean scheduleService = true;
    /**
     * Menu choice: 1 is database sync, 2 is CSV, and 3 is Excel upload. The default of 10 matches
     * none of the checks in LoopingRequest or Main.onTaskConnect.
     */
    int pilihan = 10;
    /**
     * Index into listFile of the Excel file in flight; Main.onTaskConnect increments it after each
     * reply.
     */
    int uploadedIndexFile = 0;
    /**
     * Copied from DbConnection.statServer. PostData.fromSQLServer picks its date-pattern rewrite
     * by this value being 1 or 2.
     */
    int statServer = 0;
    Scanner scan;
    ArrayList<File> listFile;
    String url_server_file_etax;
    
    String getUpdateUrlFile() {
        return url_server_file_etax;
    }

    /**
     * Appends the jar path directly, so the base must end with a separator: base/ gives
     * base/file_etax/Etax.jar.
     */
    void setUpdateUrlFile(String data) {
        url_server_file_etax = data+"file_etax/Etax.jar";
    }
    
    ArrayList<File> getListFile() {
        return listFile;
    }

    void setListFile(ArrayList<File> data) {
        listFile = data;
    }
    
    Scanner getScanner() {
        return scan;
    }

    void setScanner(Scanner data) {
        scan = data;
    }
    
    int getStatServer() {
        return statServer;
    }

    void setStatServer(int data) {
        statServer = data;
    }
    
    int getUploadedIndexFile() {
        return uploadedIndexFile;
    }

    void setUploadedIndexFile(int data) {
        uploadedIndexFile = data;
    }
    
    int getPilihan() {
        return pilihan;
    }

    void setPilihan(int data) {
        pilihan = data;
    }
    
    String getDbClient() {
        return database_client;
    }

    void setDbClient(String data) {
        database_client = data;
    }

    String getUsrnmDb() {
        return username_database;
    }

    void setUsrnmDb(String data) {
        username_database = data;
    }

    String getPwd() {
        return password;
    }

    void setPwd(String data) {
        password = data;
    }

    String getIdClient() {
        return id_client;
    }

    void setIdClient(String data) {
        id_client = data;
    }

    String getStringQuery() {
        return string_query;
    }

    void setStringQuery(String data) {
        string_query = data;
    }

    String getUrlServer() {
        return url_server;
    }

    void setUrlServer(String data) {
        url_server = data;
    }

    String getNmWp() {
        return nama_wp;
    }

    void setNmWp(String data) {
        nama_wp = data;
    }

    int getCountTable() {
        return countTable;
    }

    void setCountTable(int data) {
        countTable = data;
    }

    Connection getConn() {
        return conn;
    }

    /**
     * Takes no argument and reads tipeDb, database_client, username_database and password, so
     * those must be set first.
     */
    void setConn() {
        conn = DbConnection.getDbConnection(tipeDb, database_client, username_database, password);
    }

    String getStringQueryDept() {
        return string_query_dept;
    }

    void setStringQueryDept(String data) {
        string_query_dept = data;
    }

    String getTipeDb() {
        return tipeDb;
    }

    void setTipeDb(String data) {
        tipeDb = data;
    }

    String getPathConfig() {
        return path_config;
    }

    void setPathConfig(String data) {
        path_config = data;
    }

    int getCheckConfig() {
        return checkConfig;
    }

    void setCheckConfig(int data) {
        checkConfig = data;
    }

    String getPathRoot() {
        return path_root;
    }

    void setPathRoot(String data) {
        path_root = data;
    }

    int getDetik() {
        return detik;
    }

    void setDetik(int data) {
        detik = data;
    }

    String getLastIdDb() {
        return last_id_database;
    }

    void setLastIdDb(String data) {
        last_id_database = data;
    }

    String getIdJnsPjk() {
        return id_jenispajak;
    }

    void setIdJnsPjk(String data) {
        id_jenispajak = data;
    }

    Boolean getScheduleService() {
        return scheduleService;
    }

    void setScheduleService(Boolean data) {
        scheduleService = data;
    }
}
