package pelbetor.ri.aig.vqt;

/**
 * The VQT retrievables that the loader treats specially, named after the retrievable's name.
 */
public enum VQTRetrievableTypes {

    STRUCTURE,
    ROOT_NUMBER,
    ROOT_LOT,
    SUBSTANCE_ID,
    LOT_NUMBER,
    NUM_OF_LOTS,
    MOLECULE_ID,
    MW,
    HYDROGEN_BOND_DONORS,
    HYDROGEN_BOND_ACCEPTORS,
    ROTATABLE_BONDS,
    POLAR_SURFACE_AREA,
    TOTAL_SOLID_AVAILABLE,
    MAX_SOLID_IN_SINGLE_CONTAINER,
    INVENTORY,
    CLOGD_ACD,
    CLOGP_ACD,
    PKA,
    EXPERIMENT_DOSE,
    DATE_COMPOUND_REGISTERED,
    DATE_SUBSTANCE_REGISTERED,
    MODIFICATION_DATE,
    ASSAY_RESULT,
    ASSAY_RESULT_AGGREGATED,
    ASSAY_RESULT_INDIVIDUAL,
    ASSAY_SELECTIVITY,
    DOSE_RESPONSE_CURVE,
    CRYSTAL_STRUCTURE,
    PHOTO,
    FULL_NAME,
    HIRE_DATE,
    TERMINATION_DATE,
    PROJECTS,
    NAME,
    DESCRIPTION,
    LMR_EXPRESSION_SYSTEM_ID,
    EXPRESSION_SYSTEM_NAME,
    LMR_PROTEIN_LOT_ID,
    PROTEIN_NAME,
    LMR_HARVEST_ID,
    LMR_HARVEST_NAME,
    LMR_CONSTRUCT_ID,
    LMR_CONSTRUCT_NAME,
    LMR_SEQUENCE_SET_ID,
    LMR_SEQUENCE_SET_NAME,
    LMR_SEQUENCE_ID,
    LMR_SEQUENCE_NAME,
    REQUEST_ID,
    REQUEST_TITLE,
    GENE_SPECIES,
    OFFICIAL_SYMBOL,
    OFFICIAL_NAME,
    DATA_SET_ID,
    DATA_SET_NAME,
    LARGE_MOLECULE_ID,
    LARGE_MOLECULE_LOT_ID,
    UNKNOWN;

    /**
     * The type whose constant is the name upper-cased, each run of non-word characters made one
     * underscore ("Root Number" gives ROOT_NUMBER). A null or unlisted name gives UNKNOWN.
     */
    public static VQTRetrievableTypes fromString(String name) {
        if (name == null) {
            return UNKNOWN;
        }
        try {
            return valueOf(name.toUpperCase().replaceAll("\\W+", "_"));
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }
}
