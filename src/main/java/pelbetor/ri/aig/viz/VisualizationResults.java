/*
 * Holds one visualization whose values are all fixed at construction, and writes them as a
 * visualization element for VisualizationResultsProxy to collect.
 */
package pelbetor.ri.aig.viz;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One visualization of a query run, with the addresses that open it in Spotfire.
 */
public class VisualizationResults {

    private final int visualizationID;
    private final int queryRunID;
    private final int queryItemID;
    private final String name;
    private final boolean byEntity;
    private final String spotfireWebPlayerURL;
    private final String spotfireDXPURL;

    /**
     * All seven values are final and have no setters, so they can only be supplied here.
     */
    public VisualizationResults(int visualizationID, int queryRunID, int queryItemID, String name, boolean byEntity, String spotfireWebPlayerURL, String spotfireDXPURL) {
        this.visualizationID = visualizationID;
        this.queryRunID = queryRunID;
        this.queryItemID = queryItemID;
        this.name = name;
        this.byEntity = byEntity;
        this.spotfireWebPlayerURL = spotfireWebPlayerURL;
        this.spotfireDXPURL = spotfireDXPURL;
    }

    public Element toElement(Document doc) {
        Element element = doc.createElement("visualization");
        // The three ids and byEntity are always written, as decimal text and as true or false.
        element.setAttribute("visualizationID", String.valueOf(visualizationID));
        element.setAttribute("queryRunID", String.valueOf(queryRunID));
        element.setAttribute("queryItemID", String.valueOf(queryItemID));
        element.setAttribute("byEntity", String.valueOf(byEntity));
        // Name and both addresses are optional; a null one leaves its attribute out.
        if (name != null) {
            element.setAttribute("name", name);
        }
        if (spotfireWebPlayerURL != null) {
            element.setAttribute("spotfireWebPlayerURL", spotfireWebPlayerURL);
        }
        if (spotfireDXPURL != null) {
            element.setAttribute("spotfireDXPURL", spotfireDXPURL);
        }
        return element;
    }
}
