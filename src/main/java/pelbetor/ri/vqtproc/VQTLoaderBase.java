package pelbetor.ri.vqtproc;

import pelbetor.ri.aig.category.schema2.EntityListCategory;
import pelbetor.ri.aig.vqt.VQTResultsProxy;

import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.BLOB;

import org.w3c.dom.Document;

/**
 * What the VQT loader needs of the database it runs in: its default connection, its trace, the
 * query run's entity type, and the BLOB that carries the results back.
 */
public class VQTLoaderBase {

    private final String ENTITY_TYPE_SQL
            = "SELECT DISTINCT QRET.ENTITY_TYPE_CODE FROM VQT.QUERY_RUN_ENTITY_TABLE_VW QRET WHERE QRET.QUERY_RUN_ID = :query_run_id";

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection("jdbc:default:connection:");
    }

    public static void log(String message) {
        System.out.println(message);
    }

    /**
     * Sets the run's entity type from its entity type code; UNKNOWN when the run has no row or the
     * code names no type.
     */
    public void updateVQTQueryDetails(Connection conn, VQTResultsProxy vqtResults) throws SQLException {
        OraclePreparedStatement stmt = null;
        ResultSet rset = null;
        try {
            stmt = (OraclePreparedStatement) conn.prepareStatement(ENTITY_TYPE_SQL);
            stmt.setIntAtName("query_run_id", vqtResults.getQueryRunID());
            rset = stmt.executeQuery();
            EntityListCategory entityType = EntityListCategory.UNKNOWN;
            if (rset.next()) {
                try {
                    entityType = EntityListCategory.valueOf(String.valueOf(rset.getString("ENTITY_TYPE_CODE")));
                } catch (IllegalArgumentException e) {
                    // no such type: stays UNKNOWN
                }
            }
            vqtResults.setEntityTableType(entityType);
        } finally {
            close(rset);
            close(stmt);
        }
    }

    /**
     * A temporary BLOB holding the results as UTF-8 XML.
     */
    public BLOB createBLOB(Connection conn, VQTResultsProxy vqtResults) throws Exception {
        byte[] xml = convertXMLToString(vqtResults.createDocument()).getBytes(StandardCharsets.UTF_8);
        BLOB blob = BLOB.createTemporary(conn, true, BLOB.DURATION_SESSION);
        blob.setBytes(1, xml);
        return blob;
    }

    public String convertXMLToString(Document doc) throws TransformerException {
        StringWriter xml = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
        return xml.toString();
    }

    /**
     * Converts points (1/72 inch) to pixels at 96 pixels an inch, rounded to whole pixels when
     * asked.
     */
    public Double points2Pixels(int points, boolean roundToWholePixels) {
        double pixels = points * 96.0 / 72.0;
        return roundToWholePixels ? (double) Math.round(pixels) : pixels;
    }

    public void close(ResultSet rset) {
        try {
            if (rset != null) {
                rset.close();
            }
        } catch (SQLException e) {
        }
    }

    public void close(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (SQLException e) {
        }
    }
}
