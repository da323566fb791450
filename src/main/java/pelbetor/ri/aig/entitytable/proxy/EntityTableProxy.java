package pelbetor.ri.aig.entitytable.proxy;

import pelbetor.ri.aig.category.schema2.EntityListCategory;
import pelbetor.ri.aig.entitytable.Column;
import pelbetor.ri.aig.entitytable.ColumnGroup;
import pelbetor.ri.aig.entitytable.DataRow;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An entity table: its column groups, in the order they were added, and its data rows, whose cells
 * follow the columns of all groups in that order. A table made with a cap holds at most that many
 * rows.
 */
public class EntityTableProxy {

    private final EntityListCategory entityType;
    private final int maxEntities;
    private final List<ColumnGroup> columnGroups = new ArrayList<ColumnGroup>();
    private final List<DataRow> dataRows = new ArrayList<DataRow>();
    private int rowHeightPixels;

    public EntityTableProxy(EntityListCategory entityType) {
        this(entityType, Integer.MAX_VALUE);
    }

    public EntityTableProxy(EntityListCategory entityType, int maxEntities) {
        this.entityType = entityType;
        this.maxEntities = maxEntities;
    }

    public void addColumnGroup(ColumnGroup columnGroup) {
        columnGroups.add(columnGroup);
    }

    /**
     * Returns the row added, or null when the table already holds its cap of rows.
     */
    public DataRow addDataRow(DataRow dataRow) {
        if (dataRows.size() >= maxEntities) {
            return null;
        }
        dataRows.add(dataRow);
        return dataRow;
    }

    public List<DataRow> getDataRows() {
        return dataRows;
    }

    /**
     * The position of the column with this data index across all groups, which is the index of its
     * cell in every row, or -1 when no column has it.
     */
    public int getColumnIndex(int dataIndex) {
        int index = 0;
        for (ColumnGroup columnGroup : columnGroups) {
            for (Column column : columnGroup.getColumns()) {
                if (column.getDataIndex() == dataIndex) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    public void setRowHeightPixels(int rowHeightPixels) {
        this.rowHeightPixels = rowHeightPixels;
    }

    /**
     * The table as XML: its column groups and, when includeDataRows is true, its data rows.
     */
    public Document createDocument(boolean includeDataRows) throws ParserConfigurationException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("entityTable");
        root.setAttribute("entityType", entityType.name());
        if (rowHeightPixels > 0) {
            root.setAttribute("rowHeightPixels", String.valueOf(rowHeightPixels));
        }
        doc.appendChild(root);
        for (ColumnGroup columnGroup : columnGroups) {
            root.appendChild(columnGroup.toElement(doc));
        }
        if (includeDataRows) {
            for (DataRow dataRow : dataRows) {
                root.appendChild(dataRow.toElement(doc));
            }
        }
        return doc;
    }
}
