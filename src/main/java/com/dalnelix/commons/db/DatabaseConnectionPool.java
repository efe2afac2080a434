package com.dalnelix.commons.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;
import oracle.jdbc.pool.OracleDataSource;
import oracle.jdbc.pool.OraclePooledConnection;

import org.apache.log4j.Logger;

/**
 * This class creates pooled connections to the Oracle database.
 */
public final class DatabaseConnectionPool {
    
    /** 
     * Internal Control Version Identifier. 
     */
    public static final String INTERNAL_VERSION = "$Revision: 1.1 $".split(" ")[1];

    /**
     * The log4j.Logger
     */
    private static Logger log = Logger.getLogger(DatabaseConnectionPool.class);

    /**
     * The Cache Name to assign to this DataSource's cached connections.
     */
    private static final String CACHE_NAME = "DB_CACHE";

    /**
     * TNS_ADMIN - the Oracle TNS environment variable.  This directory contains the tnsnames.ora file with
     * database connection naming conventions.  This directory will be set for the JVM "oracle.net.tns_admin"
     * property.
     */
    private static final String TNS_ADMIN = "TNS_ADMIN";

    /**
     * Path to Oracle client connectivity
     */
    private static final String ORACLE_HOME = "ORACLE_HOME";

    /**
     * The tnsnames.ora location.
     */
    private static String TNSLocation = null;

    /**
     * The ods properties file location
     */
    private static String odsPropertiesFile = "ods.properties";

    /**
     * The ods properties
     */
    private static Properties odsProperties;

    /**
     * The connection cache properties.
     */
    private static Properties cacheProperties;

    /**
     * The OracleDataSource used for creating the database connection.
     */
    private static OracleDataSource ods = null;

    static {
        // TNS_ADMIN takes precedence over ORACLE_HOME. If neither is set, initialisation throws
        // and the class is unusable.
        String tns = System.getenv(TNS_ADMIN);
        String oraHome = System.getenv(ORACLE_HOME);
        if (tns != null) {
            TNSLocation = tns;
        } else if (oraHome != null) {
            // The fallback is ORACLE_HOME/network/admin, with this platform's separator.
            TNSLocation = oraHome + File.separator + "network" + File.separator + "admin";
        } else {
            throwRuntimeException("Could not create database connection pool. The path to tnsnames.ora is undefined.");
        }
        // This must be set before any connection is made. The thin driver resolves the alias in
        // the URL through tnsnames.ora in this directory.
        System.setProperty("oracle.net.tns_admin", TNSLocation);
        log.debug("TNSLocation found.  oracle.net.tns_admin = "+TNSLocation);
        try {
            // The system property ods.configuration overrides the default. Without it,
            // "ods.properties" is read relative to the working directory.
            String odsPropertiesPath = System.getProperty("ods.configuration");
            if ((odsPropertiesPath == null) || (odsPropertiesPath.equals(""))) {
                odsPropertiesPath = odsPropertiesFile;
            }
            odsProperties = new Properties();
            FileInputStream odsf = new FileInputStream(new File(odsPropertiesPath));
            odsProperties.load(odsf);
            odsf.close();
            log.debug("ODS Properties file " + odsPropertiesFile + " loaded.");
        } catch (FileNotFoundException e) {
            throwRuntimeException("Could not locate " + odsPropertiesFile + " file.", e);
        } catch (IOException e) {
            throwRuntimeException("An error occurred while opening file " + odsPropertiesFile + ".", e);
        }
        
        // Connection Cache properties
        cacheProperties = new Properties();
        // Every ods.cache.* key must be present. A missing one makes setProperty throw
        // NullPointerException during static initialisation.
        cacheProperties.setProperty("MinLimit", odsProperties.getProperty("ods.cache.MinLimit"));
        cacheProperties.setProperty("MaxLimit", odsProperties.getProperty("ods.cache.MaxLimit"));
        cacheProperties.setProperty("InitialLimit", odsProperties.getProperty("ods.cache.InitialLimit"));
        cacheProperties.setProperty("ConnectionWaitTimeout", odsProperties.getProperty("ods.cache.ConnectionWaitTimeout"));
        cacheProperties.setProperty("ValidateConnection", odsProperties.getProperty("ods.cache.ValidateConnection"));

        /* 
         * create connection data source
         */
        try {
            ods = new OracleConnectionPoolDataSource();
            // Only the instance is appended, so ods.db.instance must be a TNS alias, for example
            // "jdbc:oracle:thin:@ORCL", rather than host:port:instance.
            ods.setURL("jdbc:oracle:thin:@" + odsProperties.getProperty("ods.db.instance"));
            ods.setUser(odsProperties.getProperty("ods.db.schema"));
            
            // Additional properties
            System.setProperty("com.dalnelix.commons.db.currentOwner", odsProperties.getProperty("ods.db.schema").toUpperCase());
            // These keys are shared with DatabaseConnection, and the last class to initialise
            // wins. Missing ods.app.* keys throw NullPointerException.
            System.setProperty("com.dalnelix.ndlstarOwner", odsProperties.getProperty("ods.app.ndlstar").toUpperCase());
            System.setProperty("com.dalnelix.lodstarOwner", odsProperties.getProperty("ods.app.lodstar").toUpperCase());
            
            ods.setPassword(odsProperties.getProperty("ods.db.password"));
            ods.setConnectionCacheName(CACHE_NAME);
            ods.setConnectionCacheProperties(cacheProperties);
        } catch (SQLException e) {
            throwRuntimeException("Could not create OracleDataSource object.", e);
        }
    }

    private static void throwRuntimeException(String msg) {
        throwRuntimeException(msg, null);
    }
    
    /**
     * Check if ODS Data Source has been created and return a connection from a pooled connection.
     * @return Connection
     */
    public static Connection getConnection() throws SQLException {
        if (ods == null) {
            // This throws a checked SQLException rather than the RuntimeException
            // DatabaseConnection uses.
            throw new SQLException("Could not open database connection. OracleDataSource is null.");
        } else {
            // Each call requests a new pooled connection from the data source and returns its
            // logical connection. Closing the logical connection closes the pooled connection.
            final OraclePooledConnection pooledConnection = (OraclePooledConnection) ((OracleConnectionPoolDataSource)ods).getPooledConnection();
            pooledConnection.addConnectionEventListener(new ConnectionEventListener() {
                public void connectionClosed(ConnectionEvent event) {
                    try {
                        pooledConnection.close();
                    } catch (SQLException e) {
                        log.error(e.getMessage(), e);
                    }
                }
                public void connectionErrorOccurred(ConnectionEvent event) {
                }
            });

            return pooledConnection.getConnection();
        }
    }
    
    /**
     * Closes the data source and its cached connections.
     * @throws SQLException
     */
    public static void closePooledConnections() throws SQLException {
        // Calling this before initialisation or more than once does nothing extra while ods is
        // null; ods is not reset after close.
        if (ods != null) {
            ods.close();
        }
    }

    public String getVersion() {
        return INTERNAL_VERSION;
    }

    private static void throwRuntimeException(String msg, Exception e) {
        RuntimeException result = null;
        if (e != null) {
            result = new RuntimeException(msg, e);
        } else {
            result = new RuntimeException(msg);
        }
        // The error is logged first so it is recorded even when thrown from the static
        // initializer.
        log.error(result.getMessage(), result);
        throw result;
    }

}
