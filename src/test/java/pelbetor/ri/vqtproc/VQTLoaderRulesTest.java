/*
 * Runs the loader on the sample data and reads the resulting XML through XPath to check how rows
 * become dataRow elements. It checks entity IDs and cell values for query runs 2 to 5, subtable
 * and seventh cells for run 1, drill-down keys under a broken and a valid configuration, and
 * crystal-structure links. Every test reloads the sample data first.
 */
package pelbetor.ri.vqtproc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pelbetor.ri.vqtproc.VQTLoaderProcTest.CONFIG;
import static pelbetor.ri.vqtproc.VQTLoaderProcTest.runLoader;
import static pelbetor.ri.vqtproc.VQTLoaderProcTest.xpath;

import oracle.database.DefaultConnectionDriver;

import org.json.JSONArray;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * The rules the loader applies while it builds a table, on the sample runs.
 */
class VQTLoaderRulesTest {

    /**
     * Reloading the sample data before each test empties rows that earlier runs inserted and
     * restarts the sequence counter at 1, so tests cannot depend on one another's order.
     */
    @BeforeEach
    void loadSampleData() throws Exception {
        DefaultConnectionDriver.load("stubs/sample-data.txt");
    }

    @Test
    void aSubstanceRowBecomesRootHashLot() throws Throwable {
        // Query run 2 with an empty configuration gives "123#4" both as the entity ID and in the
        // first two cells.
        Document doc = runLoader(2, "");
        assertEquals("123#4", xpath(doc, "//dataRow[1]/@entityID"));
        assertEquals("123#4", xpath(doc, "//dataRow[1]/dataCell[1]/@value"));
        assertEquals("123#4", xpath(doc, "//dataRow[1]/dataCell[2]/@value"));
    }

    @Test
    void aPersonRowShowsTheNameAndTakesTheLogin() throws Throwable {
        Document doc = runLoader(3, "");
        // The entity ID is the login, while the cells show the display name, so the two are taken
        // from different fields.
        assertEquals("smithr", xpath(doc, "//dataRow[1]/@entityID"));
        assertEquals("Smith, Robert (Bob)", xpath(doc, "//dataRow[1]/dataCell[1]/@value"));
        assertEquals("Jones, Ann", xpath(doc, "//dataRow[2]/dataCell[1]/@value"));
    }

    @Test
    void aProjectRowGetsNameAndDescription() throws Throwable {
        Document doc = runLoader(4, "");
        assertEquals("Kinase X", xpath(doc, "//dataRow[1]/dataCell[1]/@value"));
        assertEquals("Kinase inhibitor program", xpath(doc, "//dataRow[1]/dataCell[2]/@value"));
        // The second cell's value also serves as the row's entityDescription.
        assertEquals("Kinase inhibitor program", xpath(doc, "//dataRow[1]/@entityDescription"));
    }

    @Test
    void anLmrRowGetsNameAndDescription() throws Throwable {
        Document doc = runLoader(5, "");
        assertEquals("LMR-9", xpath(doc, "//dataRow[1]/dataCell[1]/@value"));
        assertEquals("Albumin lot 9", xpath(doc, "//dataRow[1]/dataCell[2]/@value"));
        // Unlike the project case, the entityDescription differs from the second cell, so it comes
        // from a field of its own.
        assertEquals("Purified human albumin", xpath(doc, "//dataRow[1]/@entityDescription"));
    }

    @Test
    void subtablesHoldEachRowOrTheLastOne() throws Throwable {
        Document doc = runLoader(1, "");
        // In run 1, the first row's second subtable has a value, while the second row's first
        // subtable holds exactly one cell.
        assertEquals("10.5", xpath(doc, "//dataRow[1]/subtableCell[2]/dataCell[1]/@value"));
        assertEquals("1", xpath(doc, "count(//dataRow[2]/subtableCell[1]/dataCell)"));
        assertEquals("Globex", xpath(doc, "//dataRow[1]/dataCell[7]/@value"));
        assertEquals("Initech", xpath(doc, "//dataRow[2]/dataCell[7]/@value"));
    }

    @Test
    void unreadableConfigurationLeavesNoDrillDownKeys() throws Throwable {
        // Text that is not valid JSON does not stop the load: both rows still appear, and
        // serviceData is still set, but no column gets a drill-down key.
        Document doc = runLoader(1, "{not json");
        assertEquals("2", xpath(doc, "count(//dataRow)"));
        assertEquals("0", xpath(doc, "count(//column[@drillDownServiceKey])"));
        assertEquals("A1:IC50", xpath(doc, "//column[@name='IC50 A1']/@serviceData"));
    }

    @Test
    void theCompoundsKeyReachesTheIdAndStructureColumns() throws Throwable {
        Document doc = runLoader(1, CONFIG);
        assertEquals("compound-dd", xpath(doc, "//column[@name='ID']/@drillDownServiceKey"));
        assertEquals("compound-dd", xpath(doc, "//column[@name='Structure']/@drillDownServiceKey"));
    }

    @Test
    void crystalStructureIdsBecomeLinksWithTitles() throws Throwable {
        Document doc = runLoader(1, "");
        // The links attribute holds JSON array text. Row 1 has two links; the second has token
        // "B2" and shows its title. Row 2's link has no title and shows its ID "C3" instead.
        JSONArray links = new JSONArray(xpath(doc, "//dataRow[1]/dataCell[6]/@links"));
        assertEquals(2, links.length());
        assertEquals("B2", links.getJSONObject(1).getString("linkout_tokens"));
        assertEquals("Apo form", links.getJSONObject(1).getString("value"));
        JSONArray untitled = new JSONArray(xpath(doc, "//dataRow[2]/dataCell[6]/@links"));
        assertEquals("C3", untitled.getJSONObject(0).getString("value"));
    }
}
