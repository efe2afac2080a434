/*
 * Checks how DatabaseConnection reads the settings file named by the ODS_SYSTEM_PROPERTY system
 * property. A good file gives connections as ODS and sets three owner system properties. A blank
 * port or a missing file makes class initialisation fail with a set message. The class reads its
 * settings when it is initialised, so initialise loads a fresh copy each time in its own
 * URLClassLoader. That loader's parent lies above the application class path, so the copy the test
 * runner already loaded is not reused.
 */
package com.dalnelix.commons.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.log4j.Logger;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseConnectionTest {

    private static final String[] OWNERS = {
        "com.dalnelix.commons.db.currentOwner", "com.dalnelix.ndlstarOwner", "com.dalnelix.lodstarOwner" };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void connectsAsTheSchemaAndSetsTheOwners() throws Exception {
        // Cleared first, so the checks after the query see values set by this initialisation and
        // not values left by an earlier test.
        for (String owner : OWNERS) {
            System.clearProperty(owner);
        }
        // Called by reflection because the class comes from the new loader, not the one this test
        // was compiled against.
        Connection connection = (Connection) initialise("config/ods.properties").getMethod("getConnection").invoke(null);
        try {
            ResultSet rs = connection.createStatement().executeQuery("SELECT USER FROM DUAL");
            rs.next();
            assertEquals("ODS", rs.getString(1));
        } finally {
            connection.close();
        }
        assertEquals("ODS", System.getProperty(OWNERS[0]));
        assertEquals("NDLSTAR", System.getProperty(OWNERS[1]));
        assertEquals("LODSTAR", System.getProperty(OWNERS[2]));
        assertEquals("1.1", new DatabaseConnection().getVersion());
    }

    @Test
    public void refusesBadOrMissingSettings() throws Exception {
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream("config/ods.properties")) {
            settings.load(in);
        }
        // Keeps every other setting from the good file, so a blank port alone is what gets
        // refused.
        settings.setProperty("ods.db.port", "");
        File file = folder.newFile("ods.properties");
        try (OutputStream out = new FileOutputStream(file)) {
            settings.store(out, null);
        }
        assertRefused(file.getPath(), "Invalid ods.properties file. Bad or missing values.");
        assertRefused("no/such/ods.properties", "Could not locate no/such/ods.properties file.");
    }

    private static void assertRefused(String path, String message) throws Exception {
        try {
            initialise(path);
            fail("accepted " + path);
        } catch (ExceptionInInitializerError e) {
            assertEquals(message, e.getCause().getMessage());
        }
    }

    /** Initialises DatabaseConnection afresh, in a class loader of its own, from the settings at path. */
    private static Class<?> initialise(String path) throws Exception {
        System.setProperty(DatabaseConnection.ODS_SYSTEM_PROPERTY, path);
        // These are the class path entries holding DatabaseConnection, the Oracle data source on
        // the test class path, log4j and H2, which are what the fresh copy needs to load.
        URL[] urls = { location(DatabaseConnection.class), location(OracleDataSource.class), location(Logger.class),
            location(JdbcDataSource.class) };
        ClassLoader loader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
        return Class.forName(DatabaseConnection.class.getName(), true, loader);
    }

    private static URL location(Class<?> type) {
        return type.getProtectionDomain().getCodeSource().getLocation();
    }
}
