package pelbetor.ri.aig.category.schema2;

/**
 * What the service data of a column identifies.
 */
public enum ServiceDataCategory {

    ASSAY_IDENTIFIER,
    ADW_CURVE
}
