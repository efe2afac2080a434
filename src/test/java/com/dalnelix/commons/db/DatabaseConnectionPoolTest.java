/*
 * Checks that pooled connections log in as the ODS schema, that the pool copies TNS_ADMIN into
 * oracle.net.tns_admin, that taking and closing a connection leaves the session count unchanged,
 * and that closePooledConnections closes a connection that is still open.
 */
package com.dalnelix.commons.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class DatabaseConnectionPoolTest {

    @Test
    public void poolsConnectionsAsTheSchemaAndClosesThem() throws Exception {
        Connection connection = DatabaseConnectionPool.getConnection();
        ResultSet rs = connection.createStatement().executeQuery("SELECT USER FROM DUAL");
        rs.next();
        assertEquals("ODS", rs.getString(1));
        assertEquals(System.getenv("TNS_ADMIN"), System.getProperty("oracle.net.tns_admin"));
        // Each call opens and closes a pooled connection, so if closing one left its session open,
        // the second count would be higher.
        assertEquals(sessions(), sessions());

        DatabaseConnectionPool.closePooledConnections();
        assertTrue(connection.isClosed());
    }

    /** Counts the database sessions from a connection that is then closed. */
    private static int sessions() throws Exception {
        Connection connection = DatabaseConnectionPool.getConnection();
        // INFORMATION_SCHEMA.SESSIONS is an H2 table, so this query runs only against the
        // H2-backed stub.
        ResultSet rs = connection.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
        rs.next();
        int count = rs.getInt(1);
        connection.close();
        return count;
    }
}
