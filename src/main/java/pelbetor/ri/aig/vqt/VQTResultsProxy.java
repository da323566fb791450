/*
 * Combines a run's entity table and visualizations into one XML document with a vqtResults root.
 * Both proxies must be set before createDocument, which calls each of them. The entity type starts
 * as UNKNOWN until setEntityTableType runs.
 */
package pelbetor.ri.aig.vqt;

import pelbetor.ri.aig.category.schema2.EntityListCategory;
import pelbetor.ri.aig.entitytable.proxy.EntityTableProxy;
import pelbetor.ri.aig.viz.VisualizationResultsProxy;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The results of one VQT query run: its entity type, entity table and visualizations.
 */
public class VQTResultsProxy {

    private final int queryRunID;
    /**
     * Defaults to UNKNOWN, so the root's entityTableType attribute names a constant even when the
     * type was never looked up.
     */
    private EntityListCategory entityTableType = EntityListCategory.UNKNOWN;
    private EntityTableProxy entityTableProxy;
    private VisualizationResultsProxy visualizationResultsProxy;

    public VQTResultsProxy(int queryRunID) {
        this.queryRunID = queryRunID;
    }

    public int getQueryRunID() {
        return queryRunID;
    }

    public EntityListCategory getEntityTableType() {
        return entityTableType;
    }

    public void setEntityTableType(EntityListCategory entityTableType) {
        this.entityTableType = entityTableType;
    }

    public void setEntityTableProxy(EntityTableProxy entityTableProxy) {
        this.entityTableProxy = entityTableProxy;
    }

    public void setVisualizationResultsProxy(VisualizationResultsProxy visualizationResultsProxy) {
        this.visualizationResultsProxy = visualizationResultsProxy;
    }

    /**
     * The results as XML: the entity table's document and the visualizations under one root.
     */
    public Document createDocument() throws ParserConfigurationException {
        // Reuses the table's own document, data rows included, so its entityTable element can be
        // moved rather than copied into a new document.
        Document doc = entityTableProxy.createDocument(true);
        Element table = doc.getDocumentElement();
        Element root = doc.createElement("vqtResults");
        root.setAttribute("queryRunID", String.valueOf(queryRunID));
        root.setAttribute("entityTableType", entityTableType.name());
        // A DOM document holds a single root element. The table is first swapped out for the new
        // root, then attached again as the root's child.
        doc.replaceChild(root, table);
        root.appendChild(table);
        // Visualizations come after the table, so the root's children are entityTable followed by
        // visualizations.
        root.appendChild(visualizationResultsProxy.toElement(doc));
        return doc;
    }
}
