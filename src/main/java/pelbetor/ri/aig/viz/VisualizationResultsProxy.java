/*
 * Gathers visualizations in the order added and writes them as the children of one visualizations
 * element. With none added, the element is empty.
 */
package pelbetor.ri.aig.viz;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The visualizations of a query run.
 */
public class VisualizationResultsProxy {

    private final List<VisualizationResults> vizResults = new ArrayList<VisualizationResults>();

    public void addVizResults(VisualizationResults visualizationResults) {
        vizResults.add(visualizationResults);
    }

    /**
     * Creates the element in doc without attaching it; VQTResultsProxy.createDocument appends it
     * under the results root.
     */
    public Element toElement(Document doc) {
        Element element = doc.createElement("visualizations");
        for (VisualizationResults visualizationResults : vizResults) {
            element.appendChild(visualizationResults.toElement(doc));
        }
        return element;
    }
}
