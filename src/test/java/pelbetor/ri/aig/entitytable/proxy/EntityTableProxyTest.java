/*
 * Checks that a table capped at one row accepts the first row and returns null for the second.
 */
package pelbetor.ri.aig.entitytable.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import pelbetor.ri.aig.category.schema2.EntityListCategory;
import pelbetor.ri.aig.entitytable.DataRow;

import org.junit.jupiter.api.Test;

class EntityTableProxyTest {

    @Test
    void aCappedTableRefusesRowsPastItsCap() {
        EntityTableProxy table = new EntityTableProxy(EntityListCategory.COMPOUNDS, 1);
        DataRow first = new DataRow("1");
        assertEquals(first, table.addDataRow(first));
        assertNull(table.addDataRow(new DataRow("2")));
        // The refused row must not be stored, so the count stays at the cap.
        assertEquals(1, table.getDataRows().size());
    }
}
