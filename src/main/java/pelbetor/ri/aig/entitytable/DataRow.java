/*
 * Collects a row's cells in the order they are added and writes them as a dataRow element whose
 * children keep that order. Cell positions must line up with the table's column order, because a
 * position from EntityTableProxy.getColumnIndex is what getDataCell is given.
 */
package pelbetor.ri.aig.entitytable;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One entity of the table: its ID, label and description, and its cells in column order.
 */
public class DataRow {

    private final List<DataCell> dataCells = new ArrayList<DataCell>();
    private String entityID;
    private String entityLabel;
    private String entityDescription;

    /**
     * Label and description stay null, and so are left out of the XML, until their setters run.
     */
    public DataRow(String entityID) {
        this.entityID = entityID;
    }

    /**
     * Returns its argument so a caller can create, add and go on configuring a cell in one
     * expression.
     */
    public DataCell addDataCell(DataCell dataCell) {
        dataCells.add(dataCell);
        return dataCell;
    }

    /**
     * Expects a column position from getColumnIndex. A -1, or an index past the last added cell,
     * makes the list throw IndexOutOfBoundsException.
     */
    public DataCell getDataCell(int index) {
        return dataCells.get(index);
    }

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public void setEntityLabel(String entityLabel) {
        this.entityLabel = entityLabel;
    }

    public void setEntityDescription(String entityDescription) {
        this.entityDescription = entityDescription;
    }

    public Element toElement(Document doc) {
        Element element = doc.createElement("dataRow");
        if (entityID != null) {
            element.setAttribute("entityID", entityID);
        }
        if (entityLabel != null) {
            element.setAttribute("entityLabel", entityLabel);
        }
        if (entityDescription != null) {
            element.setAttribute("entityDescription", entityDescription);
        }
        for (DataCell dataCell : dataCells) {
            element.appendChild(dataCell.toElement(doc));
        }
        return element;
    }
}
