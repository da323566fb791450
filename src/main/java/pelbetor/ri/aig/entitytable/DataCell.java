/*
 * Stores one cell's value, type and links and writes them as a dataCell element. Each field that
 * is null is left out, so a cell made with a null value yields an element with no value attribute.
 */
package pelbetor.ri.aig.entitytable;

import pelbetor.ri.aig.entitytable.category.schema2.EntityTableDataType;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One cell of a data row: a value that may be null, an optional data type and optional links.
 */
public class DataCell {

    private String value;
    private EntityTableDataType dataType;
    /**
     * Written as its JSON text in one attribute, not as child elements.
     */
    private JSONArray links;

    public DataCell(String value) {
        this.value = value;
    }

    public DataCell(String value, EntityTableDataType dataType) {
        this.value = value;
        this.dataType = dataType;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLinks(JSONArray links) {
        this.links = links;
    }

    /**
     * SubtableDataCell overrides this to write a different element.
     */
    public Element toElement(Document doc) {
        Element element = doc.createElement("dataCell");
        if (value != null) {
            element.setAttribute("value", value);
        }
        if (dataType != null) {
            element.setAttribute("dataType", dataType.name());
        }
        if (links != null) {
            element.setAttribute("links", links.toString());
        }
        return element;
    }
}
