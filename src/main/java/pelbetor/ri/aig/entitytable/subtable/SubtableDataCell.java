/*
 * A cell that nests other cells. Instead of a value, it writes a subtableCell element with one
 * child per added cell, in insertion order.
 */
package pelbetor.ri.aig.entitytable.subtable;

import pelbetor.ri.aig.entitytable.DataCell;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A cell that holds a subtable: one cell per subtable row.
 */
public class SubtableDataCell extends DataCell {

    private final List<DataCell> dataRows = new ArrayList<DataCell>();

    /**
     * Passes a null value; the overriding toElement never writes the inherited value, type or
     * links.
     */
    public SubtableDataCell() {
        super(null);
    }

    public void addDataRow(DataCell dataRow) {
        dataRows.add(dataRow);
    }

    @Override
    public Element toElement(Document doc) {
        Element element = doc.createElement("subtableCell");
        for (DataCell dataRow : dataRows) {
            element.appendChild(dataRow.toElement(doc));
        }
        return element;
    }
}
