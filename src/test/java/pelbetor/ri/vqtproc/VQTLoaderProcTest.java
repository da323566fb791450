/*
 * Calls the two static entry points of VQTLoaderProc with the sample data and a JSON configuration
 * passed as a CLOB, then inspects the XML they produce with XPath. runLoader returns the results
 * in a BLOB, which the helper decodes and parses. runLoader2ResultCache stores XML in a cache
 * table and returns the row id, and the test reads that row back.
 */
package pelbetor.ri.vqtproc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.rowset.serial.SerialClob;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import oracle.database.DefaultConnectionDriver;
import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.BLOB;

import org.json.JSONArray;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The two jobs, called as the database calls them, on the database stand-in with the sample data.
 */
class VQTLoaderProcTest {

    /**
     * Drill-down service key settings. The test expects the assay value on the IC50 A1 column.
     */
    static final String CONFIG = "{\"ASSAYRESULTS_DD_SERVICEKEY_KEY\":\"assay-dd\",\"COMPOUNDS_DD_SERVICEKEY_KEY\":\"compound-dd\"}";

    @BeforeEach
    void loadSampleData() throws Exception {
        DefaultConnectionDriver.load("stubs/sample-data.txt");
    }

    static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Reads the whole BLOB starting at position 1, where BLOB positions begin, and decodes it as
     * UTF-8 to match how createBLOB encodes it.
     */
    static Document runLoader(int queryRunID, String configuration) throws Throwable {
        BLOB blob = VQTLoaderProc.runLoader(queryRunID, new SerialClob(configuration.toCharArray()));
        return parse(new String(blob.getBytes(1, (int) blob.length()), StandardCharsets.UTF_8));
    }

    /**
     * XPath evaluate returns a string value, so counts come back as text such as 2.
     */
    static String xpath(Document doc, String expression) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate(expression, doc);
    }

    @Test
    void runLoaderTurnsTheCompoundsRunIntoATable() throws Throwable {
        Document doc = runLoader(1, CONFIG);
        assertEquals("Compound", xpath(doc, "//columnGroup[1]/@name"));
        assertEquals("1001", xpath(doc, "//dataRow[1]/@entityID"));
        // The first cell repeats the entity ID, because the Compound group's first column holds
        // it.
        assertEquals("1001", xpath(doc, "//dataRow[1]/dataCell[1]/@value"));
        assertEquals("342.4", xpath(doc, "//dataRow[1]/dataCell[3]/@value"));
        // Row 1's first subtable cell holds two nested cells.
        assertEquals("2", xpath(doc, "count(//dataRow[1]/subtableCell[1]/dataCell)"));
        assertEquals("B-2", xpath(doc, "//dataRow[1]/subtableCell[1]/dataCell[2]/@value"));
        // The links attribute holds JSON array text; the first link's value is read back from it.
        assertEquals("Kinase complex", new JSONArray(xpath(doc, "//dataRow[1]/dataCell[6]/@links")).getJSONObject(0).getString("value"));
        // The assay column carries its service data and the drill-down key taken from the
        // configuration.
        assertEquals("A1:IC50", xpath(doc, "//column[@name='IC50 A1']/@serviceData"));
        assertEquals("assay-dd", xpath(doc, "//column[@name='IC50 A1']/@drillDownServiceKey"));
        // Visualizations sit beside the table under the vqtResults root.
        assertEquals("Potency plot", xpath(doc, "/vqtResults/visualizations/visualization/@name"));
    }

    @Test
    void runLoader2ResultCacheStoresTheTableXml() throws Exception {
        int id = VQTLoaderProc.runLoader2ResultCache(1, new SerialClob(CONFIG.toCharArray()));
        assertEquals(1, id);
        // Every statement the job opened must be closed by the time it returns.
        assertEquals(0, DefaultConnectionDriver.openStatements());
        OraclePreparedStatement stmt = (OraclePreparedStatement) DriverManager.getConnection(DefaultConnectionDriver.URL)
                .prepareStatement("SELECT RESULT_XML FROM RG.RG_VQT_RESULTS_CACHE WHERE RG_VQT_RESULTS_CACHE_ID = :rg_vqt_results_cache_id AND QUERY_RESULT_ID = :query_run_id");
        stmt.setIntAtName("rg_vqt_results_cache_id", id);
        stmt.setIntAtName("query_run_id", 1);
        ResultSet rset = stmt.executeQuery();
        rset.next();
        Document doc = parse(rset.getString("RESULT_XML"));
        // The cached XML has entityTable as its root, not vqtResults, so it holds the table
        // document alone.
        assertEquals("COMPOUNDS", xpath(doc, "/entityTable/@entityType"));
        assertEquals("2", xpath(doc, "count(/entityTable/dataRow)"));
        assertEquals("342.4", xpath(doc, "//dataRow[1]/dataCell[3]/@value"));
    }

    @Test
    void aRunWithoutRowsFailsAsUnknownEntityType() {
        // Run 99 has no rows in the sample data, so its entity type stays UNKNOWN and the job
        // fails with this message.
        SQLException e = assertThrows(SQLException.class, () -> runLoader(99, ""));
        assertEquals("Unknown entity type", e.getMessage());
    }
}
