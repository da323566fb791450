package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Stand-in for the Oracle database's JDBC extension, which the database supplies in use: a
 * prepared statement whose values are bound by name (":name" in the SQL).
 */
public interface OraclePreparedStatement extends PreparedStatement {

    void setIntAtName(String name, int value) throws SQLException;

    void setStringAtName(String name, String value) throws SQLException;

    void setObjectAtName(String name, Object value) throws SQLException;
}
