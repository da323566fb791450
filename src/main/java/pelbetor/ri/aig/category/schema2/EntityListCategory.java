package pelbetor.ri.aig.category.schema2;

/**
 * The kinds of entity a VQT query run lists; the run's entity type code names one of them.
 */
public enum EntityListCategory {

    COMPOUNDS,
    SUBSTANCES,
    SMR_MOLECULES,
    PEOPLE,
    PROJECTS,
    PELBETOR_GENES,
    GENES,
    OMICS_DATASETS,
    LARGE_MOLECULES,
    MODIFIED_LARGE_MOLECULES,
    LMR_CONSTRUCTS,
    LMR_EXPRESSION_SYSTEMS,
    LMR_HARVESTS,
    LMR_PROTEIN_LOTS,
    LMR_SEQUENCE_SETS,
    LMR_RECOMBINANT_SEQUENCES,
    LMR_REQUESTS,
    NOTEBOOKS,
    DATES,
    ASSAYS,
    LOGICAL_ASSAYS,
    ASSAY_TYPES,
    PLATES,
    EXPERIMENTS,
    STUDIES,
    WATSON_STUDIES,
    GALILEO_STUDIES,
    CELL_CULTURE_RUNS,
    UNKNOWN
}
