package com.dalnelix.commons.db;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/** Run by the pom's oracle-home execution, with ORACLE_HOME set and no TNS_ADMIN. */
public class DatabaseConnectionPoolOracleHomeTest {

    @Test
    public void findsTnsNamesUnderOracleHome() throws Exception {
        DatabaseConnectionPool.getConnection().close();
        assertEquals(new File(System.getenv("ORACLE_HOME"), "network/admin").getPath(),
            System.getProperty("oracle.net.tns_admin"));
    }
}
