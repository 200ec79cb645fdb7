/*
 * Writes the current slab list to a SQL Server table, holding the connection settings as
 * serializable properties. Each outputToTable call opens a fresh connection through
 * createSqlConnection, deletes every row, inserts one row per slab in a single transaction,
 * commits, and then closes everything via closeSqlConnection. The JDBC objects are transient and
 * exist only during a call. With output disabled, nothing is opened.
 */
package com.lorletro.hsm.griffincomponents.furnace;

import com.microsoft.sqlserver.jdbc.SQLServerDataSource;
import com.microsoft.sqlserver.jdbc.SQLServerException;
import com.lorletro.hsm.furnaceopt.input.data.SlabData;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

public class SqlOut implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * False by default, which makes outputToTable return without touching the database.
     */
    private boolean enableOutput = false;

    public boolean isEnableOutput() {
        return enableOutput;
    }

    public void setEnableOutput(boolean enableOutput) {
        this.enableOutput = enableOutput;
    }

    private String sqlServer = "";

    public String getSqlServer() {
        return sqlServer;
    }

    public void setSqlServer(String sqlServer) {
        this.sqlServer = sqlServer;
    }

    /**
     * 1433 is the standard SQL Server port.
     */
    private int sqlPort = 1433;

    public int getSqlPort() {
        return sqlPort;
    }

    public void setSqlPort(int sqlPort) {
        this.sqlPort = sqlPort;
    }

    private String sqlDbName = "";

    public String getSqlDbName() {
        return sqlDbName;
    }

    public void setSqlDbName(String sqlDbName) {
        this.sqlDbName = sqlDbName;
    }

    private String sqlUserName = "";

    public String getSqlUserName() {
        return sqlUserName;
    }

    public void setSqlUserName(String sqlUserName) {
        this.sqlUserName = sqlUserName;
    }

    private String sqlPassword = "";

    public String getSqlPassword() {
        return sqlPassword;
    }

    public void setSqlPassword(String sqlPassword) {
        this.sqlPassword = sqlPassword;
    }

    private String tableName = "";

    /**
     * Transient, so a deserialized instance starts with these null; they are created per call and
     * nulled again on close.
     */
    private transient SQLServerDataSource dataSource;
    private transient Connection sqlConnection;
    private transient PreparedStatement insertSlabStatement;
    private transient PreparedStatement clearTableStatement;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Replaces the table contents with the given slabs.
     *
     * @param slabs A list of slabs to be written.
     * @throws SQLException
     */
    public void outputToTable(ArrayList<SlabData> slabs) throws SQLException {
        if (!enableOutput) {
            return; // output not enabled.
        }

        // createSqlConnection runs inside the try, so its SQL failures also reach the rollback and
        // rethrow path.
        try {
            createSqlConnection();
            // Auto-commit is off so the delete and all inserts commit together; after a failure
            // and rollback, the table keeps its previous rows.
            sqlConnection.setAutoCommit(false);

            // With an empty slab list, the table is simply emptied and the change committed.
            clearTableStatement.execute();
            for (SlabData slab : slabs) {
                // Parameter indices 1 to 24 follow the columnNames order. Most casts truncate, but
                // distance is rounded: 12.7 stores 13 as distance but 12 as length.
                insertSlabStatement.setInt(1, (int) slab.getCoilNumber());
                insertSlabStatement.setInt(2, (int) Math.round(slab.getDistanceIntoFurnace()));
                // Side 0 maps to A; any other value maps to B.
                insertSlabStatement.setString(3, (slab.getFurnaceSide() == 0) ? "A" : "B");
                insertSlabStatement.setDouble(4, slab.getHeatingTimeMins());
                insertSlabStatement.setInt(5, (int) slab.getLength());
                insertSlabStatement.setDouble(6, slab.getWidth());
                insertSlabStatement.setDouble(7, slab.getThickness());
                insertSlabStatement.setInt(8, (int) slab.getWeight());
                insertSlabStatement.setDouble(9, slab.getPercentC());
                insertSlabStatement.setDouble(10, slab.getPercentSi());
                insertSlabStatement.setDouble(11, slab.getPercentMn());
                insertSlabStatement.setDouble(12, slab.getMeasuredTopTemp());
                insertSlabStatement.setDouble(13, slab.getMeasuredBottomTemp());
                insertSlabStatement.setDouble(14, slab.getCalcTopTemp());
                insertSlabStatement.setDouble(15, slab.getCalcMidTopTemp());
                insertSlabStatement.setDouble(16, slab.getCalcMidTemp());
                insertSlabStatement.setDouble(17, slab.getCalcMidBottomTemp());
                insertSlabStatement.setDouble(18, slab.getCalcBottomTemp());
                insertSlabStatement.setDouble(19, slab.getCalcAvgTemp());
                insertSlabStatement.setLong(20, (long) slab.getTotalEnthalpy());
                insertSlabStatement.setInt(21, slab.getRecipe());
                insertSlabStatement.setInt(22, (int) slab.getAimExtractT());
                insertSlabStatement.setInt(23, slab.getAimR5Temp());
                insertSlabStatement.setInt(24, (int) slab.getDischargeTime());
                insertSlabStatement.execute();
            }
            sqlConnection.commit();
        } catch (SQLException ex) {
            if (sqlConnection != null) {
                try {
                    sqlConnection.rollback();
                } catch (SQLException ex1) {
                }
            }
            // The original exception is rethrown, after the rollback attempt when a connection
            // was open (a failed connection has none); a rollback failure is ignored.
            throw ex;
        } finally {
            // Auto-commit is restored and the connection closed whether the write succeeded or
            // failed.
            if (sqlConnection != null) {
                try {
                    sqlConnection.setAutoCommit(true);
                } catch (SQLException ex) {
                }
                closeSqlConnection();
            }
        }
    }

    /**
     * This order fixes the placeholder order in the insert statement, so it must match the
     * parameter indices set in outputToTable. Adding or moving a column needs both changed.
     */
    private static final String[] columnNames = new String[]{
        "CoilNumber",
        "FurnaceDistance",
        "FurnaceSide",
        "HeatingTime",
        "Length",
        "Width",
        "Thickness",
        "Weight",
        "PercentC",
        "PercentSi",
        "PercentMn",
        "FurnaceTopTemperature",
        "FurnaceBottomTemperature",
        "TopTemperature",
        "TopMidTemperature",
        "MidTemperature",
        "BottomMidTemperature",
        "BottomTemperature",
        "AvgTemperature",
        "TotalEnthalphy",
        "RecipeNumber",
        "AimExtractTime",
        "AimR5Temperature",
        "DischargeTime"};

    /**
     * Builds a new data source from the current settings on each call. It then prepares a DELETE
     * for the whole table and an INSERT naming all 24 columns with one placeholder each, as in
     * INSERT INTO T (CoilNumber, FurnaceDistance, ...) VALUES (?, ?, ...).
     */
    private synchronized void createSqlConnection() throws SQLServerException, SQLException {
        try {
            dataSource = new SQLServerDataSource();
            dataSource.setUser(sqlUserName);
            dataSource.setPassword(sqlPassword);
            dataSource.setServerName(sqlServer);
            dataSource.setPortNumber(sqlPort);
            dataSource.setDatabaseName(sqlDbName);

            sqlConnection = dataSource.getConnection();
            clearTableStatement = sqlConnection.prepareStatement("DELETE FROM " + tableName);

            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("INSERT INTO ").append(tableName).append(" (");
            for (int i = 0; i < columnNames.length; i++) {
                if (i != 0) {
                    strBuilder.append(", ");
                }
                strBuilder.append(columnNames[i]);
            }
            strBuilder.append(") VALUES (");
            for (int i = 0; i < columnNames.length; i++) {
                if (i != 0) {
                    strBuilder.append(", ");
                }
                strBuilder.append("?");
            }
            strBuilder.append(")");

            insertSlabStatement = sqlConnection.prepareStatement(strBuilder.toString());
        } catch (SQLServerException ex) {
            // On a driver failure, any half-open connection is closed and all fields are reset to
            // null. The exception then goes back to outputToTable.
            dataSource = null;
            if (sqlConnection != null) {
                try {
                    sqlConnection.close();
                } catch (SQLException ex2) {
                }
            }
            sqlConnection = null;
            clearTableStatement = null;
            insertSlabStatement = null;
            throw ex;
        }
    }

    /**
     * Closes both statements and then the connection, ignoring close errors. All three fields are
     * then nulled, so the next call starts fresh.
     */
    private void closeSqlConnection() {
        try {
            if (clearTableStatement != null) {
                clearTableStatement.close();
            }
            if (insertSlabStatement != null) {
                insertSlabStatement.close();
            }
        } catch (SQLException ex) {
        }
        try {
            if (sqlConnection != null) {
                sqlConnection.close();
            }
        } catch (SQLException ex) {
        }
        clearTableStatement = null;
        insertSlabStatement = null;
        sqlConnection = null;
    }

}
