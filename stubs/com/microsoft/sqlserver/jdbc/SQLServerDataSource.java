// Stand-in for Microsoft SQL Server's JDBC data source: it takes the same connection settings and
// hands the connection on to PostgreSQL's JDBC driver at that server, port and database.
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * Unlike the real class, this stub is no javax.sql.DataSource, and an unset port defaults to
 * PostgreSQL's, not 1433.
 */
public class SQLServerDataSource {
    private final PGSimpleDataSource dataSource = new PGSimpleDataSource();

    public void setUser(String user) { dataSource.setUser(user); }
    public void setPassword(String password) { dataSource.setPassword(password); }
    public void setServerName(String serverName) { dataSource.setServerNames(new String[]{serverName}); }
    public void setPortNumber(int portNumber) { dataSource.setPortNumbers(new int[]{portNumber}); }
    public void setDatabaseName(String databaseName) { dataSource.setDatabaseName(databaseName); }

    /** As the real driver does, a failed connection is reported as a SQLServerException. */
    public Connection getConnection() throws SQLServerException {
        try {
            return dataSource.getConnection();
        } catch (SQLException ex) {
            throw new SQLServerException(ex.getMessage(), ex);
        }
    }
}
