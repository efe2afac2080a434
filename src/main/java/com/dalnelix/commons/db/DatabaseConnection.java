/*
 * Builds one shared Oracle data source when the class loads and hands out connections from it. The
 * static block picks the properties file from a system property, or falls back to
 * config/ods.properties. It then loads and checks that file, which also fills the cache settings
 * and publishes schema owner names as system properties, before it configures a caching
 * OracleDataSource. Failures are logged and raised as RuntimeException through
 * throwRuntimeException, so a bad configuration stops class initialization.
 */
package com.dalnelix.commons.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.log4j.Logger;

/**
 * This class creates connections to the Oracle database.
 */
public final class DatabaseConnection {
    
    /** 
     * Internal Control Version Identifier. 
     */
    public static final String INTERNAL_VERSION = "$Revision: 1.1 $".split(" ")[1];

    /**
     * The log4j.Logger
     */
    private static Logger log = Logger.getLogger(DatabaseConnection.class);

    /**
     * The connection cache name.
     */
    public static final String CACHE_NAME = "RAPTOR";

    /**
     * The default configuration path. 
     */
    public static final String DEFAULT_CONFIG_PATH = "config";
    
    /**
     * The default ods.properties config file.
     */
    public static final String DEFAULT_CONFIG_FILE = "ods.properties";

    /**
     * A system property that must be set to point to a valid ods.properties file.  If this is not set a defualt will be used.
     */
    public static final String ODS_SYSTEM_PROPERTY = "dalnelix.db.ods_properties";

    /**
     * The ODS properties location.
     */
    private static String ODSCLocation = null;
    
    /**
     * Loaded once by loadODSProperties and read again while the data source is set up.
     */
    private static Properties ODSProperties = null;

    /**
     * The connection cache properties.
     */
    private static Properties cacheProperties;

    /**
     * The OracleDataSource used for creating the database connection.
     */
    private static OracleDataSource ods = null;

    static {
        ODSCLocation = System.getProperty(ODS_SYSTEM_PROPERTY);
        // An empty property value is treated the same as an unset one.
        if (ODSCLocation == null || "".equals(ODSCLocation)) {
        	ODSCLocation = "config/ods.properties";
        }
        // Must run before the data source is built, because it fills ODSProperties and
        // cacheProperties, which the next block reads.
        loadODSProperties();
        log.debug("Loaded ODS Properties file " + ODSCLocation);
        
        // create the OracleDataSource
        try {
            ods = new OracleDataSource();
            // Builds the thin-driver URL host:port:instance; for example, host dbhost, port 1521
            // and instance ORCL give jdbc:oracle:thin:@dbhost:1521:ORCL.
            ods.setURL("jdbc:oracle:thin:@" + ODSProperties.getProperty("ods.db.host") + ":" + ODSProperties.getProperty("ods.db.port") + ":" + ODSProperties.getProperty("ods.db.instance"));
            log.debug("Connection URL: " + ods.getURL());
            ods.setUser(ODSProperties.getProperty("ods.db.schema"));
            ods.setPassword(ODSProperties.getProperty("ods.db.password"));
            // Caching is switched on under the name RAPTOR, with the limits that were read from
            // the ods.cache keys.
            ods.setConnectionCachingEnabled(true);
            ods.setConnectionCacheName(CACHE_NAME);
            ods.setConnectionCacheProperties(cacheProperties);
        } catch (SQLException e) {
        	throwRuntimeException("Could not create OracleDataSource object.", e);
        }
    }

    /**
     * Returns a connection from the caching data source; the caller must close it.
     */
    public static Connection getConnection() throws SQLException {
        if (ods == null) {
            // This helper always throws, so the return below is reached only when ods is set.
            throwRuntimeException("Could not open database connection. OracleDataSource is null.");
            
        }
        return ods.getConnection();
    }
    
    private static void loadODSProperties() {
        // Loads the file only when nothing has been loaded yet; a non-empty property set is
        // reused.
        if (ODSProperties == null || ODSProperties.isEmpty()) {
    		try {
                if (ODSCLocation == null) {
                	throwRuntimeException("The path to ods.properties is undefined.", null);
                }
                ODSProperties = new Properties();
                // The path is resolved against the working directory when it is relative.
                FileInputStream odsf = new FileInputStream(new File(ODSCLocation));
                ODSProperties.load(odsf);
                odsf.close();
                // All five connection keys must be present and non-empty; otherwise loading stops
                // with an error.
                if (ODSProperties.isEmpty()
                		|| ODSProperties.getProperty("ods.db.host") == null || ODSProperties.getProperty("ods.db.host").equals("")
                		|| ODSProperties.getProperty("ods.db.port") == null || ODSProperties.getProperty("ods.db.port").equals("")
                		|| ODSProperties.getProperty("ods.db.instance") == null || ODSProperties.getProperty("ods.db.instance").equals("")
                		|| ODSProperties.getProperty("ods.db.schema") == null || ODSProperties.getProperty("ods.db.schema").equals("")
                		|| ODSProperties.getProperty("ods.db.password") == null || ODSProperties.getProperty("ods.db.password").equals("")) {
                	throwRuntimeException("Invalid ods.properties file. Bad or missing values.");
                }
                
                // Connection Cache properties
                cacheProperties = new Properties();
                // Each ods.cache key must be present, because Properties rejects a null value.
                cacheProperties.setProperty("MinLimit", ODSProperties.getProperty("ods.cache.MinLimit"));
                cacheProperties.setProperty("MaxLimit", ODSProperties.getProperty("ods.cache.MaxLimit"));
                cacheProperties.setProperty("InitialLimit", ODSProperties.getProperty("ods.cache.InitialLimit"));
                cacheProperties.setProperty("ConnectionWaitTimeout", ODSProperties.getProperty("ods.cache.ConnectionWaitTimeout"));
                cacheProperties.setProperty("ValidateConnection", ODSProperties.getProperty("ods.cache.ValidateConnection"));
                        
                // Additional properties
                System.setProperty("com.dalnelix.commons.db.currentOwner", ODSProperties.getProperty("ods.db.schema").toUpperCase());
                // ods.app.ndlstar and ods.app.lodstar must be present, because their values are
                // upper-cased.
                System.setProperty("com.dalnelix.ndlstarOwner", ODSProperties.getProperty("ods.app.ndlstar").toUpperCase());
                System.setProperty("com.dalnelix.lodstarOwner", ODSProperties.getProperty("ods.app.lodstar").toUpperCase());
                
            } catch (FileNotFoundException e) {
                // A missing file and other read errors both become RuntimeExceptions that keep the
                // original exception as their cause.
                throwRuntimeException("Could not locate " + ODSCLocation + " file.", e);
            } catch (IOException e) {
                throwRuntimeException("An error occurred while opening file " + ODSCLocation + ".", e);
            }
        }
    }


    public String getVersion() {
        return INTERNAL_VERSION;
    }
    
    private static void throwRuntimeException(String msg) {
    	// Delegates with no cause attached.
    	throwRuntimeException(msg, null);
    }
    
    private static void throwRuntimeException(String msg, Exception e) {
    	RuntimeException result = null;
    	// The cause is attached only when one is given, so the stack trace shows the underlying
    	// exception.
    	if (e != null) {
    		result = new RuntimeException(msg, e);
    	} else {
        	result = new RuntimeException(msg);
    	}
    	// Logs before throwing, so the failure is recorded even when it happens during static
    	// initialization.
    	log.error(result.getMessage(), result);
    	throw result;
    }

}
