package pelbetor.ri.aig.entitytable.category.schema2;

/**
 * The data type of an entity table column or cell.
 */
public enum EntityTableDataType {

    TEXT,
    INTEGER,
    DOUBLE,
    DATE,
    STRUCTURE,
    IMAGE,
    ASSAY_SUMMARY
}
