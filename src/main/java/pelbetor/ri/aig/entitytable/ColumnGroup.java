/*
 * Keeps an ordered list of columns under one name and writes them as a columnGroup element, with
 * the columns as children in the order addColumn received them. That order, taken group by group,
 * is the cell order EntityTableProxy expects in every row.
 */
package pelbetor.ri.aig.entitytable;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A named group of columns. The entity group is the one whose first column holds the entity ID.
 */
public class ColumnGroup {

    private final String name;
    /**
     * getColumns returns this list itself, not a copy.
     */
    private final List<Column> columns = new ArrayList<Column>();
    private boolean isEntityIDDataIndex;

    public ColumnGroup(String name) {
        this.name = name;
    }

    public void setIsEntityIDDataIndex(boolean isEntityIDDataIndex) {
        this.isEntityIDDataIndex = isEntityIDDataIndex;
    }

    public void addColumn(Column column) {
        columns.add(column);
    }

    public List<Column> getColumns() {
        return columns;
    }

    public Element toElement(Document doc) {
        Element element = doc.createElement("columnGroup");
        element.setAttribute("name", name);
        // Always written as true or false; it is false until the setter runs.
        element.setAttribute("isEntityIDDataIndex", String.valueOf(isEntityIDDataIndex));
        for (Column column : columns) {
            element.appendChild(column.toElement(doc));
        }
        return element;
    }
}
