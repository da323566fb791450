/*
 * Builds VQTColumn objects against sample data that is reloaded before each test. It checks how
 * the column text, entity type, type name, type code and stored format decide the column each one
 * produces.
 */
package pelbetor.ri.vqtproc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.DriverManager;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.database.DefaultConnectionDriver;
import pelbetor.ri.aig.category.schema2.EntityListCategory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The column text, the include rules and the column each VQT column makes.
 */
class VQTColumnTest {

    @BeforeEach
    void loadSampleData() throws Exception {
        // Reloaded before every test, so each test starts from the same data.
        DefaultConnectionDriver.load("stubs/sample-data.txt");
    }

    /**
     * Every column here uses a loader for run 1 with no configuration and the fixed arguments NO
     * and 0. Only the text, retrievable id, type name, type code and entity type vary.
     */
    private static VQTColumn column(String text, int retrievableID, String typeName, String typeCode, EntityListCategory entityType) throws Exception {
        return new VQTColumn(DriverManager.getConnection(DefaultConnectionDriver.URL), new VQTLoaderProc(1, null),
                text, "NO", 0, retrievableID, typeName, typeCode, entityType);
    }

    /**
     * The text 1;Any names the column Any under COMPOUNDS, so only the type name, type code and
     * retrievable id change the resulting element.
     */
    private static Element tableColumn(String typeName, String typeCode, int retrievableID) throws Exception {
        return column("1;Any", retrievableID, typeName, typeCode, EntityListCategory.COMPOUNDS).createColumnForVQTResult()
                .toElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
    }

    @Test
    void theColumnTextGivesOrderNameAndSubtableFlag() throws Exception {
        // The text is order;name with an optional third part. YES marks a subtable, and a missing
        // third part means none.
        VQTColumn withFlag = column("12;MW;YES", 0, "MW", "F", EntityListCategory.COMPOUNDS);
        assertEquals(12, withFlag.getDisplayOrder());
        assertEquals("MW", withFlag.getName());
        assertTrue(withFlag.hasSubtable());
        assertFalse(column("12;MW", 0, "MW", "F", EntityListCategory.COMPOUNDS).hasSubtable());
    }

    @Test
    void theEntityTypeDecidesWhichColumnsAreLeftOut() throws Exception {
        // Under COMPOUNDS the Structure column is left out, and under PEOPLE the Full Name column
        // is. The same Full Name column is kept under SMR_MOLECULES.
        assertFalse(column("1;Structure", 0, "Structure", "S", EntityListCategory.COMPOUNDS).getIncludeColumnInTable());
        assertFalse(column("1;Full Name", 0, "Full Name", "S", EntityListCategory.PEOPLE).getIncludeColumnInTable());
        assertTrue(column("1;Full Name", 0, "Full Name", "S", EntityListCategory.SMR_MOLECULES).getIncludeColumnInTable());
    }

    @Test
    void anExplicitRetrievableTypeWinsOverTheTypeCode() throws Exception {
        // The type name MW decides DOUBLE here, even though the code given is D.
        assertEquals("DOUBLE", tableColumn("MW", "D", 0).getAttribute("dataType"));
    }

    @Test
    void otherTypesFallBackOnTheTypeCode() throws Exception {
        assertEquals("DOUBLE", tableColumn("Yield", "float", 0).getAttribute("dataType"));
        assertEquals("INTEGER", tableColumn("Yield", "I", 0).getAttribute("dataType"));
        assertEquals("DATE", tableColumn("Yield", "d", 0).getAttribute("dataType"));
        assertFalse(tableColumn("Yield", "S", 0).hasAttribute("dataType"));
        assertFalse(tableColumn("Yield", null, 0).hasAttribute("dataType"));
    }

    @Test
    void aStoredFormatAppliesOnlyWithAPositiveWidth() throws Exception {
        // Retrievable 12 has a stored format in the sample data, so the width 90 and the format
        // JSON reach the element.
        Element formatted = tableColumn("MW", "F", 12);
        assertEquals("90", formatted.getAttribute("width"));
        assertEquals("{\"decimals\":2}", formatted.getElementsByTagName("columnFormat").item(0).getTextContent());
        // Retrievable 13's stored width is not positive, so neither the width nor the format is
        // applied.
        Element zeroWidth = tableColumn("Date Compound Registered", "D", 13);
        assertFalse(zeroWidth.hasAttribute("width"));
        assertEquals(0, zeroWidth.getElementsByTagName("columnFormat").getLength());
    }
}
