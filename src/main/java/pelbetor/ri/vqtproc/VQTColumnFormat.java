/*
 * Reads a retrievable's stored width and format text with one query in the constructor and exposes
 * them afterwards. isFormatExists tells whether any row came back. toJSON parses the stored text
 * each time it is called.
 */
package pelbetor.ri.vqtproc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OraclePreparedStatement;

import org.json.JSONObject;

/**
 * The column format stored for a retrievable: a column width and a format JSON text. A failed read
 * is printed and leaves no format, as VQTColumn reads none then.
 */
public class VQTColumnFormat {

    /**
     * Binds retrievable_id by name through the Oracle statement's setIntAtName.
     */
    private final String COLUMN_FORMAT_SQL
            = "SELECT RD.COLUMN_WIDTH, RD.COLUMN_FORMAT FROM VQT.RETRIEVABLE_DETAIL RD WHERE RD.RETRIEVABLE_ID = :retrievable_id";
    private boolean formatExists;
    private int formatColumnWidth;
    private String format;

    public VQTColumnFormat(Connection conn, int retrievableID) {
        OraclePreparedStatement stmt = null;
        try {
            stmt = (OraclePreparedStatement) conn.prepareStatement(COLUMN_FORMAT_SQL);
            stmt.setIntAtName("retrievable_id", retrievableID);
            ResultSet rset = stmt.executeQuery();
            // Only the first row is read. With no row, the width stays 0 and the format stays
            // null.
            if (rset.next()) {
                formatExists = true;
                formatColumnWidth = rset.getInt("COLUMN_WIDTH");
                format = rset.getString("COLUMN_FORMAT");
            }
            // On an exception this close is skipped. Closing the statement in finally also closes
            // its result set under JDBC rules.
            rset.close();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    public boolean isFormatExists() {
        return formatExists;
    }

    public int getFormatColumnWidth() {
        return formatColumnWidth;
    }

    public JSONObject toJSON() {
        // A null stored format gives an empty object. Text that isn't valid JSON makes the
        // JSONObject constructor throw.
        return format == null ? new JSONObject() : new JSONObject(format);
    }
}
