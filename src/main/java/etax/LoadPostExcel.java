/*
 * Reads spreadsheet rows from the .xls and .xlsx files in a folder the user types, and posts them
 * to the server's Excel endpoint. request lists the matching files, stores them in Main.vo and
 * hands the first one to loadExcelFile. Main.onTaskConnect later calls loadExcelFile with the next
 * stored index when the menu choice is 3. loadExcelFile turns each data row of the first sheet
 * into a JSON item holding a code-and-label string plus a price, then sends the whole array in one
 * POST. On a read failure it stops the scheduled service and returns to the menu.
 */
package main.java.etax;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadPostExcel {
    /**
     * Prompts for a folder path. Scanner.next reads only up to the first whitespace, so the path
     * must be one token. The name filter lowercases before testing, so REPORT.XLSX matches too.
     */
    static void request() {
        int uploadedIndexFile = 0;
        ArrayList<File> arrayListFile = new ArrayList<>();
        System.out.println("Silahkan masukkan url file excel : ");
        String pathExcel = Main.vo.getScanner().next();
        File file = new File(pathExcel);
        //Getting all files with .xls and .xlsx extensions
        File[] files = file.listFiles((dir, name) ->
                name.toLowerCase().endsWith(".xls") || name.toLowerCase().endsWith(".xlsx")
        );
        // listFiles gives null for a path that is no folder, which finds no file.
        for (File f : files != null ? files : new File[0]) {
            arrayListFile.add(f);
            System.out.println(f.getAbsolutePath());
        }
        // The list is shared through Main.vo so that Main.onTaskConnect can pick the next file by
        // index after each reply.
        Main.vo.setListFile(arrayListFile);
        
        if (Main.vo.getListFile().isEmpty()){
            System.out.println("1. File Tidak Ditemukan pada path : " + pathExcel + "\n"
                    + "============================\n");
            ListMenu.load();
        } else {
            // Only the first file is loaded here, because the local index is always 0.
            loadExcelFile(arrayListFile.get(uploadedIndexFile));
        }
    }

    static void loadExcelFile(File uploadedFile) {
        int rowSheet;
        JSONArray array = new JSONArray();
        // Keeps the text before the first dot, so report.v2.xlsx gives report. This value goes
        // into every item as timeDoc.
        String nameFile = uploadedFile.getName().split("\\.")[0];
        String fullPathFile = uploadedFile.getAbsolutePath();
        try {
            try (Workbook workbook = WorkbookFactory.create(uploadedFile)) {
                // Read first sheet
                Sheet sheet = workbook.getSheetAt(0);
                DataFormatter dataFormatter = new DataFormatter();

                // Retrieving sheet data using row object
                for (Row row: sheet) {
                    rowSheet = row.getRowNum();
                    // Row numbers are zero-based, so rows 0 to 13 are skipped and data starts at
                    // the 15th row.
                    if (rowSheet > 13) {
                        // Both values are reset for each row. rowValue builds the code-and-label
                        // text. priceValue keeps the longest comma-free value seen in columns 5 to
                        // 9.
                        String rowValue = "";
                        String priceValue = "";
                        // Iterate through each cell of the row one by one
                        for (Cell cell: row) {
                            int cellIndex = cell.getColumnIndex();
                            // Columns from index 10 onward are ignored.
                            if (cellIndex<10) {
                                JSONObject item = new JSONObject();
                                String cellValue = dataFormatter.formatCellValue(cell);
                                if (cellIndex == 0 && !cellValue.isEmpty()) {
                                    rowValue = cellValue + " ";
                                }

                                // A SUB TOTAL or TOTAL label in column 2 ends the row, so summary
                                // lines never emit an item. Otherwise the label is appended with =
                                // only if column 0 supplied a code.
                                if (cellIndex == 2) {
                                    if (cellValue.equalsIgnoreCase("SUB TOTAL") || cellValue.equalsIgnoreCase("TOTAL")) {
                                        break;
                                    } else if (!rowValue.isEmpty()) {
                                        rowValue = rowValue + cellValue + "=";
                                    }
                                }
                                // Only non-empty cells right of column 4 count. Commas are
                                // stripped, so 12,500 becomes 12500, and the longest such string
                                // wins: 3, 12500 and 12500 give 12500.
                                if(!cellValue.isEmpty() && cellIndex>4) {
                                    String replaceCellValue = cellValue.replace(",", "");
                                    if (priceValue.length() < replaceCellValue.length()) {
                                        priceValue = replaceCellValue;
                                    }
                                    // An item is emitted only when column 9 is non-empty. For
                                    // example, code 001, label Nasi and price 12,500 yield the
                                    // value 001 Nasi=12500. A row with an empty column 9 sends
                                    // nothing.
                                    if (cellIndex == 9) {
                                        rowValue = rowValue + priceValue;
                                        try {
                                            item.put("value", rowValue);
                                            item.put("timeDoc", nameFile);
                                            array.put(item);
                                        } catch (JSONException ex) {
                                            System.out.println(ex.toString());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Every & in the JSON text becomes /and/ before posting. The array is sent even if no
            // row produced an item.
            String modifArray = array.toString().replace("&", "/and/");
            String urlServerExcel = Main.vo.getUrlServer()+"Excel";
            ConnectHttp conHttp = new ConnectHttp();
            conHttp.sendPostExcel(urlServerExcel, modifArray, fullPathFile, Main.vo.getPathRoot());
        } catch (IOException ex) {
            System.out.println("Telah terjadi kesalahan !. Beberapa hal yang menjadi penyebab adalah : \n");
            System.out.println("1. File Tidak Ditemukan pada path : " + fullPathFile + "\n"
                    + "2. Format data dalam file yang diupload tidak benar. Silahkan sesuaikan dengan Manual Book yang tersedia\n"
                    + "3. File sedang di buka program lain\n"
                    + "============================\n");

            // Clearing the flag makes later ticks of LoopingRequest's task do nothing.
            Main.vo.setScheduleService(false);
            ListMenu.load();
        }
    }
}
