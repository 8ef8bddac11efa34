/*
 * Shows the console main menu and routes the numeric choice to its action. Options 1 and 2 both
 * start LoopingRequest.load and 3 starts LoadPostExcel.request. Option 4 asks for a date and runs
 * PostData.fromSQLServer, and 0 ends the JVM.
 */
package main.java.etax;

import java.util.InputMismatchException;

public class ListMenu {
    /**
     * Prints the menu, reads one integer and dispatches on it. A non-numeric choice is read and
     * treated as a number that is not on the menu.
     */
    static void load() {
            // Only the label of option 1 depends on whether Main.vo.getConn() is null; the choice
            // itself is accepted either way.
            if (Main.vo.getConn() != null) {
                System.out.println("\n1. Send Data to Server");
            } else {
                System.out.println("1. Send Data to Server(not connected to database)");
            }
            System.out.println("2. Read CSV File");
            System.out.println("3. Read Excel File");
            System.out.println("4. Read Data From Date");
            System.out.println("0. Exit");
            System.out.println("============================");
            System.out.print("Silakan masukkan dari salah Satu pilihan diatas : ");
            try {
                Main.vo.setPilihan(Main.vo.getScanner().nextInt());
            } catch (InputMismatchException e) {
                // next() discards the rejected token; without it, nextInt would meet the same
                // token again at the next prompt.
                Main.vo.getScanner().next();
                Main.vo.setPilihan(-1);
            }


            switch (Main.vo.getPilihan()) {
                case 0:
                    System.exit(0);
                    break;
                case 1:
                case 2:
                    LoopingRequest.load();
                    break;
                case 3:
                    LoadPostExcel.request();
                    break;
                case 4:
                    // The date is read as one whitespace-free token and passed on exactly as
                    // typed, with no format check here.
                    System.out.print("Insert Date(yyyy-MM-dd / yyyy-MM) : ");
                    String tgl = Main.vo.getScanner().next();

                    PostData.fromSQLServer(tgl);
                    break;
                default:
                    System.out.println("Pilihan yang anda masukkan tidak ada !. Silahkan pilih nomor yang ada dari pilihan diatas.");
                    // Each unknown choice shows the menu again by calling load recursively.
                    ListMenu.load();
                    break;
            }


    }
}
