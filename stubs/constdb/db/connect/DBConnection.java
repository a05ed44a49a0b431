// Stand-in for the ConstDB browser's database access: one shared JDBC connection to MariaDB, set by the
// system properties constdb.url, constdb.user and constdb.password (defaults: the README's local database).
package constdb.db.connect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class DBConnection {
    private static DBConnection connection;
    private final Connection jdbc;

    private DBConnection() throws SQLException {
        jdbc = DriverManager.getConnection(System.getProperty("constdb.url", "jdbc:mariadb://127.0.0.1:3306/constdb"),
                System.getProperty("constdb.user", "constdb"), System.getProperty("constdb.password", "constdb"));
    }

    public static synchronized DBConnection getConnection() throws SQLException {
        if (connection == null) connection = new DBConnection();
        return connection;
    }

    /** Each row of the result, in its order, as a Vector of its column values as String (SQL NULL stays null). */
    public Vector query(String sql) {
        Vector rows = new Vector();
        try (Statement statement = jdbc.createStatement()) {
            if (statement.execute(sql)) {
                ResultSet result = statement.getResultSet();
                int columns = result.getMetaData().getColumnCount();
                while (result.next()) {
                    Vector row = new Vector();
                    for (int i = 1; i <= columns; i++) row.add(result.getString(i));
                    rows.add(row);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rows;
    }

    /** The first column of the first row, or 'NOT FOUND' (with its quotes) where there is no row or it is NULL. */
    public String queryOneWord(String sql) {
        Vector rows = query(sql);
        String word = rows.isEmpty() ? null : (String) ((Vector) rows.get(0)).get(0);
        return word == null ? "'NOT FOUND'" : word;
    }
}
