/*
 * Stand-in for the Oracle database, not the Oracle driver: see OracleDataSource. It hands each call
 * on to one of H2's pooled connections.
 */
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class OraclePooledConnection implements PooledConnection {

    private final PooledConnection h2;

    /**
     * This package-private constructor only wraps a pooled connection handed in by the data
     * source, unlike the Oracle driver's class, whose constructors are public.
     */
    OraclePooledConnection(PooledConnection h2) {
        this.h2 = h2;
    }

    public Connection getConnection() throws SQLException {
        return h2.getConnection();
    }

    public void close() throws SQLException {
        h2.close();
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        h2.addConnectionEventListener(listener);
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        h2.removeConnectionEventListener(listener);
    }

    public void addStatementEventListener(StatementEventListener listener) {
        h2.addStatementEventListener(listener);
    }

    public void removeStatementEventListener(StatementEventListener listener) {
        h2.removeStatementEventListener(listener);
    }
}
