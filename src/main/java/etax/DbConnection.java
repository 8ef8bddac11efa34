/*
 * Opens a JDBC connection to a database on localhost, building a SQL Server or MySQL URL from the
 * type name, and records the choice in statServer.
 */
package main.java.etax;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DbConnection {
    /**
     * 1 for MySQL, 2 for SQL Server: PostData.fromSQLServer picks the date format of the query by it.
     */
    static int statServer = 0;

    static Connection getDbConnection(String tipeDb, String database, String username, String password) {
        String url;
        if (tipeDb.equalsIgnoreCase("sqlserver")) {
            statServer = 2;
            url = "jdbc:sqlserver://localhost:1433;databaseName=" + database + ";encrypt=false";
        } else {
            statServer = 1;
            url = "jdbc:mysql://localhost:3306/" + database;
        }
        try {
            return DriverManager.getConnection(url, username, password);
        } catch (SQLException e) {
            System.out.println(Strings.unable_connect_database);
            // A failed connection prints a message and gives null, which callers must check.
            return null;
        }
    }
}
