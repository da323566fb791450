/*
 * Describes one entity table column and writes it out as a column element for the table XML. A
 * static counter gives each new Column the next data index, starting at 1.
 * EntityTableProxy.getColumnIndex turns that index into the cell position inside a row. The
 * constructors fix the name and, optionally, the type, format and width, and the setters fill in
 * the rest. toElement reads every field, so the setters must run before it is called.
 */
package pelbetor.ri.aig.entitytable;

import pelbetor.ri.aig.category.schema2.ServiceDataCategory;
import pelbetor.ri.aig.entitytable.category.schema2.EntityTableDataType;

import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One column of an entity table. Each column gets its own data index when it is made, so the
 * index is unique in any table that holds it. A width of 0 means no width is set.
 */
public class Column {

    /**
     * Shared by every instance and thread. getAndIncrement hands out each number once, even to
     * columns made at the same moment: the first column gets 1, the next 2, and so on across all
     * tables.
     */
    private static final AtomicInteger NEXT_DATA_INDEX = new AtomicInteger(1);

    /**
     * Set once at construction from the counter. A column's index therefore reflects how many
     * columns the process made before it, not its place in a table.
     */
    private final int dataIndex = NEXT_DATA_INDEX.getAndIncrement();
    private final String name;
    private EntityTableDataType dataType;
    private ColumnFormat columnFormat;
    private int width;
    private String serviceData;
    private ServiceDataCategory serviceDataCategory;
    private String drillDownServiceKey;
    private String linkoutTemplateURL;
    /**
     * Written as an attribute even when it is 0, unlike width.
     */
    private int resultCount;

    /**
     * Leaves type, format and width unset, so the element carries only name, dataIndex and
     * resultCount until setters add more.
     */
    public Column(String name) {
        this.name = name;
    }

    public Column(String name, int width) {
        this(name, null, null, width);
    }

    public Column(String name, EntityTableDataType dataType, int width) {
        this(name, dataType, null, width);
    }

    /**
     * Every constructor but the name-only one ends here. A null type or format is accepted and
     * simply keeps it out of the XML.
     */
    public Column(String name, EntityTableDataType dataType, ColumnFormat columnFormat, int width) {
        this.name = name;
        this.dataType = dataType;
        this.columnFormat = columnFormat;
        this.width = width;
    }

    public int getDataIndex() {
        return dataIndex;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setColumnFormat(ColumnFormat columnFormat) {
        this.columnFormat = columnFormat;
    }

    public void setServiceData(String serviceData) {
        this.serviceData = serviceData;
    }

    public void setServiceDataCategory(ServiceDataCategory serviceDataCategory) {
        this.serviceDataCategory = serviceDataCategory;
    }

    public void setDrillDownServiceKey(String drillDownServiceKey) {
        this.drillDownServiceKey = drillDownServiceKey;
    }

    public void setDataType(EntityTableDataType dataType) {
        this.dataType = dataType;
    }

    public void setLinkoutTemplateURL(String linkoutTemplateURL) {
        this.linkoutTemplateURL = linkoutTemplateURL;
    }

    public void setResultCount(int resultCount) {
        this.resultCount = resultCount;
    }

    /**
     * Builds a column element in doc without attaching it; ColumnGroup appends it. Example: a
     * column named MW with width 90 and nothing else set gets the attributes name, dataIndex,
     * resultCount and width only.
     */
    public Element toElement(Document doc) {
        Element element = doc.createElement("column");
        element.setAttribute("name", name);
        element.setAttribute("dataIndex", String.valueOf(dataIndex));
        element.setAttribute("resultCount", String.valueOf(resultCount));
        if (dataType != null) {
            element.setAttribute("dataType", dataType.name());
        }
        // A negative width is dropped the same way as 0.
        if (width > 0) {
            element.setAttribute("width", String.valueOf(width));
        }
        if (serviceData != null) {
            element.setAttribute("serviceData", serviceData);
        }
        if (serviceDataCategory != null) {
            element.setAttribute("serviceDataCategory", serviceDataCategory.name());
        }
        if (drillDownServiceKey != null) {
            element.setAttribute("drillDownServiceKey", drillDownServiceKey);
        }
        if (linkoutTemplateURL != null) {
            element.setAttribute("linkoutTemplateURL", linkoutTemplateURL);
        }
        // The format becomes the element's only child, holding the format's JSON as text, rather
        // than an attribute.
        if (columnFormat != null) {
            element.appendChild(columnFormat.toElement(doc));
        }
        return element;
    }
}
