/*
 * Stand-in for the Oracle database, not the Oracle driver: the driver's data source with only the
 * members that DatabaseConnection and DatabaseConnectionPool call. It hands the SQL work on to an
 * in-memory H2 database in Oracle mode, named by the instance at the end of the URL and kept while
 * the JVM runs. It is on the test class path only, where it shadows the real driver's class.
 */
package oracle.jdbc.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.h2.jdbcx.JdbcDataSource;

public class OracleDataSource {

    protected final JdbcDataSource h2 = new JdbcDataSource();

    /** What this data source has handed out, closed by close(). */
    protected final List<AutoCloseable> opened = new ArrayList<AutoCloseable>();

    private String url;

    public OracleDataSource() throws SQLException {
    }

    public void setURL(String url) {
        this.url = url;
        // "jdbc:oracle:thin:@host:port:XE" and "jdbc:oracle:thin:@XE" both name the database XE.
        h2.setURL("jdbc:h2:mem:" + url.replaceAll(".*[@:]", "") + ";MODE=Oracle;DB_CLOSE_DELAY=-1");
    }

    public String getURL() throws SQLException {
        return url;
    }

    public void setUser(String user) {
        h2.setUser(user);
    }

    public void setPassword(String password) {
        h2.setPassword(password);
    }

    // The connection cache settings have no effect here: each connection is a new one of H2's.

    public void setConnectionCachingEnabled(boolean enabled) throws SQLException {
    }

    public void setConnectionCacheName(String name) throws SQLException {
    }

    public void setConnectionCacheProperties(Properties properties) throws SQLException {
    }

    public synchronized Connection getConnection() throws SQLException {
        Connection connection = h2.getConnection();
        opened.add(connection);
        return connection;
    }

    public synchronized void close() throws SQLException {
        try {
            for (AutoCloseable each : opened) {
                each.close();
            }
        } catch (Exception e) {
            throw new SQLException(e);
        } finally {
            opened.clear();
        }
    }
}
