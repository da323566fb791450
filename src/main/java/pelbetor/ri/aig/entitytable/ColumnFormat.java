package pelbetor.ri.aig.entitytable;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The display format of a column, kept as the JSON it was given.
 */
public class ColumnFormat {

    private final JSONObject format;

    public ColumnFormat(JSONObject format) {
        this.format = format;
    }

    public Element toElement(Document doc) {
        Element element = doc.createElement("columnFormat");
        element.setTextContent(format.toString());
        return element;
    }
}
