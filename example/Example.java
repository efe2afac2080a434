/*
 * The library used once, end to end: run against the Oracle database stand-in in stubs/ with the
 * command in the README.
 */
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.apache.log4j.BasicConfigurator;

import com.dalnelix.commons.db.DataTypes;
import com.dalnelix.commons.db.DatabaseConnection;
import com.dalnelix.commons.db.DatabaseConnectionPool;

public class Example {

    public static void main(String[] args) throws Exception {
        // Gives log4j a console appender, so any log4j output from the calls below is printed.
        BasicConfigurator.configure();

        // The rows are written through a plain connection and read back through a pooled one
        // below, which finds them only if both reach the same database.
        Connection connection = DatabaseConnection.getConnection();
        connection.createStatement().execute("CREATE TABLE ORDERS (ID NUMBER(10), ITEM VARCHAR2(40), ORDERED DATE)");
        // One prepared statement serves both rows, because each set call replaces that parameter's
        // value before the next executeUpdate.
        PreparedStatement insert = connection.prepareStatement("INSERT INTO ORDERS VALUES (?, ?, ?)");
        insert.setInt(1, 1);
        insert.setString(2, "lamp");
        insert.setDate(3, Date.valueOf("2026-12-01"));
        insert.executeUpdate();
        insert.setInt(1, 2);
        insert.setString(2, "desk");
        insert.setDate(3, Date.valueOf("2026-12-17"));
        insert.executeUpdate();
        connection.close();

        Connection pooled = DatabaseConnectionPool.getConnection();
        ResultSet rs = pooled.createStatement().executeQuery("SELECT ID, ITEM, ORDERED FROM ORDERS ORDER BY ID");
        ResultSetMetaData meta = rs.getMetaData();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            // The column type arrives as a java.sql.Types int and is passed on as text, which is
            // the form DataTypes takes; for example, "12" gives VARCHAR2.
            String type = Integer.toString(meta.getColumnType(i));
            System.out.println(meta.getColumnName(i) + " " + DataTypes.getDataType(type)
                + " numeric=" + DataTypes.isNumeric(type) + " date=" + DataTypes.isDate(type));
        }
        while (rs.next()) {
            System.out.println(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getDate(3));
        }
        System.out.println("version " + new DatabaseConnectionPool().getVersion());
        // Closes the connections the pool handed out, pooled among them, as
        // DatabaseConnectionPoolTest checks.
        DatabaseConnectionPool.closePooledConnections();
    }
}
