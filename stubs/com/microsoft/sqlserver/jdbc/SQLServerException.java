// Stand-in for Microsoft SQL Server's JDBC driver exception, thrown by the SQLServerDataSource
// stand-in when a connection fails.
package com.microsoft.sqlserver.jdbc;

import java.sql.SQLException;

public class SQLServerException extends SQLException {
    private static final long serialVersionUID = 1L;

    public SQLServerException(String message, Throwable cause) {
        // Unlike the real driver's exception, SQLState stays null and the error code 0.
        super(message, cause);
    }
}
