/*
 * Holds the fixed message texts that other classes print, such as the scheduler failure note, the
 * database and JSON errors, and the date-format warning. Some are public and the rest are
 * package-private, and none are final.
 */
package main.java.etax;

public class Strings {
    static String app_used = "App is used. Please, Close what access it.";
    public static String unable_connect_database = "Unable to connect database";
    public static String file_not_found = "File is not available.";
    public static String failed_schedule_service = "Oops, uncaught Exception surfaced at Runnable in ScheduledExecutorService.";
    public static String failed_format_date = "Fail to format date.";
    static String failed_connect_server = "Unable to connect server";
    static String deleted_file = "The old file has been deleted";
    static String file_had_been_moved = "File has been moved in ";
    public static String file_have_updated = "File have updated";
    static String folder_created = "Folder has been created";
    static String failed_json = "Error, convert data to JSON";
    static String reopen_app = "Please reopen app.";
    /**
     * These two messages are wrapped in = banners so they stand out in the console.
     */
    static String failed_connect_database = "=============Belum tersambung ke database.=============";
    static String wrong_format = "==========Masukan tanggal tidak sesuai format==========";
}
