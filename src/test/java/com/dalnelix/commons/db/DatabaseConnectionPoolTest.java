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

        DatabaseConnectionPool.closePooledConnections();
        assertTrue(connection.isClosed());
    }
}
