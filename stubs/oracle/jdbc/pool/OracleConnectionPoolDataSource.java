/*
 * Stand-in for the Oracle database, not the Oracle driver: see OracleDataSource. Each pooled
 * connection is one of H2's, and close() on the data source closes them.
 */
package oracle.jdbc.pool;

import java.sql.SQLException;

import javax.sql.PooledConnection;

public class OracleConnectionPoolDataSource extends OracleDataSource {

    public OracleConnectionPoolDataSource() throws SQLException {
    }

    public synchronized PooledConnection getPooledConnection() throws SQLException {
        OraclePooledConnection pooled = new OraclePooledConnection(h2.getPooledConnection());
        opened.add(pooled::close);
        return pooled;
    }
}
