/*
 * Wraps one result column of a query run. It parses an encoded column descriptor, decides whether
 * the column belongs in the entity table, lazily loads its child subtable columns from the
 * database, and builds the table Column with width, format, data type and service links. The
 * constructor sets every descriptive field from its arguments. The loader supplies SQL text, bind
 * names, configuration and the current results (query run ID and entity table type). The stored
 * connection is reused for the assay-identifier query. Child columns go through the same
 * constructor, so each nesting level follows the same parsing and inclusion rules.
 */
package pelbetor.ri.vqtproc;

import pelbetor.ri.aig.category.schema2.EntityListCategory;
import pelbetor.ri.aig.category.schema2.ServiceDataCategory;
import pelbetor.ri.aig.entitytable.Column;
import pelbetor.ri.aig.entitytable.ColumnFormat;
import pelbetor.ri.aig.entitytable.category.schema2.EntityTableDataType;
import pelbetor.ri.aig.vqt.VQTRetrievableTypes;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.jdbc.OraclePreparedStatement;

public class VQTColumn {

    /**
     * Link template with a {0} placeholder; createColumnForVQTResult attaches it unchanged to
     * crystal structure columns.
     */
    public final String PSILO_LINK = "http://linkout-host.example:9091/SMS/PsiloRedirectServlet?id={0}";

    private Connection conn;
    private VQTLoaderProc vqtLoader;
    private int displayOrder;
    private String name;
    private int queryItemID;
    private String validName;
    /**
     * True only when the descriptor has a third field exactly equal to "YES".
     */
    private boolean hasSubtable;
    private boolean singleRow;
    private boolean includeColumnInTable;
    /**
     * Stays null until the first getSubtableColumns call, which fills and caches it.
     */
    private List<VQTColumn> subtableColumns;
    /**
     * Null until a caller hands in the built column through setEntityTableColumn.
     */
    private Column entityTableColumn;
    private int retrievableID;
    private VQTRetrievableTypes retrievableType;
    /**
     * Uppercased first letter of the type code, or 'S' when none is given; only the fallback
     * branch of createColumnForVQTResult reads it.
     */
    private char retrievableTypeCode;
    /**
     * Starts at zero in the constructor; incrementResultCount is the only method that changes it.
     */
    private int resultCount;
    private VQTColumnFormat defColumnFormat;

    VQTColumn(Connection conn,
        VQTLoaderProc vqtLoader,
        String column,
        String singleRow,
        int queryItemID,
        int retrievableID,
        String retrievableTypeName,
        String retrievableTypeCode,
        EntityListCategory entityTableType)
    {

        this.conn = conn;
        this.vqtLoader = vqtLoader;

        // The descriptor is split into display order, name and a subtable flag, in that position
        // order.
        String[] fields = column.split(VQTLoaderProc.COLUMN_NAME_DELIMITER_REGEX);
        // The cases fall through on purpose, so a longer descriptor also sets every field of the
        // shorter ones; for example, fields {"3", "Assay", "YES"} give hasSubtable true, name
        // "Assay" and displayOrder 3.
        switch (fields.length)
        {
            case 3:
                this.hasSubtable = fields[2].equals("YES");

            case 2:
                this.name = fields[1];

            case 1:
                // The first field must be an integer, or Integer.valueOf throws
                // NumberFormatException out of the constructor.
                this.displayOrder = Integer.valueOf(fields[0]);
                break;
            default:
        }

        // singleRow must be non-null, and only the exact string "YES" counts, so "yes" gives
        // false.
        this.singleRow = singleRow.equals("YES");
        // Every non-word character becomes an underscore, so "Mol Wt (g)" becomes "Mol_Wt__g_".
        this.validName = this.name.replaceAll("\\W", "_");
        // This call must follow the name assignment, because includeColumnInTable maps the column
        // name, not the retrievable type name, to a retrievable type.
        this.includeColumnInTable = includeColumnInTable(entityTableType);
        this.retrievableType = VQTRetrievableTypes.fromString(retrievableTypeName);
        // A non-null code must be non-empty, or charAt(0) throws; for example, "float" yields 'F'.
        this.retrievableTypeCode = (retrievableTypeCode == null) ? 'S' : retrievableTypeCode.toUpperCase().charAt(0);
        this.queryItemID = queryItemID;
        this.retrievableID = retrievableID;
        defColumnFormat = new VQTColumnFormat(conn, retrievableID);
        this.resultCount = 0;
    }

    public Connection getConnection()
    {
        return (this.conn);
    }

    public String getPivotColumnName()
    {
        // For example, display order 7 gives "C$7". The subtable query binds this value as the
        // parent column name.
        return ("C$" + getDisplayOrder());
    }

    public VQTRetrievableTypes getType()
    {
        return (getRetrievableType());
    }

    private boolean includeColumnInTable(EntityListCategory entityTableType)
    {

        // Entity table types without a case below keep every column.
        boolean includeColumn = true;

        VQTRetrievableTypes retype = VQTRetrievableTypes.fromString(this.getName());
        // Each entity type hides the retrievables that identify the entity itself, such as its ID
        // or name, from the table. For example, a COMPOUNDS table drops a column whose name maps
        // to STRUCTURE. The empty defaults leave includeColumn true for all other retrievables.
        switch (entityTableType)
        {
            case COMPOUNDS:
                switch (retype)
                {
                    case STRUCTURE:
                    case ROOT_NUMBER:
                    case ROOT_LOT:
                        includeColumn = false;
                    default:
                }
                break;
            case SUBSTANCES:
                switch (retype)
                {
                    case STRUCTURE:
                    case ROOT_LOT:
                        includeColumn = false;
                    default:
                }
                break;
            case SMR_MOLECULES:
                switch (retype)
                {
                    case STRUCTURE:
                    case MOLECULE_ID:
                        includeColumn = false;
                    default:
                }
                break;
            case PEOPLE:
                switch (retype)
                {
                    case PHOTO:
                    case FULL_NAME:
                        includeColumn = false;
                    default:
                }
                break;
            case PROJECTS:
                switch (retype)
                {
                    case PROJECTS:
                    case NAME:
                    case DESCRIPTION:
                        includeColumn = false;
                    default:
                }
                break;
            case LMR_EXPRESSION_SYSTEMS:
                switch (retype)
                {
                    case LMR_EXPRESSION_SYSTEM_ID:
                    case EXPRESSION_SYSTEM_NAME:
                        includeColumn = false;
                    default:
                }
                break;
            case LMR_PROTEIN_LOTS:
                switch (retype)
                {
                    case LMR_PROTEIN_LOT_ID:
                    case PROTEIN_NAME:
                        includeColumn = false;
                    default:
                }
                break;
            case LMR_HARVESTS:
                switch (retype)
                {
                    case LMR_HARVEST_ID:
                    case LMR_HARVEST_NAME:
                    case PROTEIN_NAME:
                        includeColumn = false;
                    default:
                }
                break;
            case LMR_CONSTRUCTS:
                switch (retype)
                {
                    case LMR_CONSTRUCT_ID:
                    case LMR_CONSTRUCT_NAME:
                    case PROTEIN_NAME:
                        includeColumn = false;
                    default:
                }
                break;
            case LMR_SEQUENCE_SETS:
                switch (retype)
                {
                    case LMR_SEQUENCE_SET_ID:
                    case LMR_SEQUENCE_SET_NAME:
                    case PROTEIN_NAME:
                        includeColumn = false;
                    default:
                }
                break;
            case LMR_RECOMBINANT_SEQUENCES:
                switch (retype)
                {
                    case LMR_SEQUENCE_ID:
                    case LMR_SEQUENCE_NAME:
                        includeColumn = false;
                    default:
                }
                break;
            case LMR_REQUESTS:
                switch (retype)
                {
                    case REQUEST_ID:
                    case REQUEST_TITLE:
                        includeColumn = false;
                    default:
                }
                break;
            case PELBETOR_GENES:
                switch (retype)
                {
                    case GENE_SPECIES:
                    case OFFICIAL_SYMBOL:
                    case OFFICIAL_NAME:
                        includeColumn = false;
                    default:
                }
                break;
            case OMICS_DATASETS:
                switch (retype)
                {
                    case DATA_SET_ID:
                    case DATA_SET_NAME:
                        includeColumn = false;
                    default:
                }
                break;
            case LARGE_MOLECULES:
                switch (retype)
                {
                    case LARGE_MOLECULE_LOT_ID:
                    case LARGE_MOLECULE_ID:
                        includeColumn = false;
                    default:
                }
                break;
            case MODIFIED_LARGE_MOLECULES:
                switch (retype)
                {
                    case LARGE_MOLECULE_LOT_ID:
                    case LARGE_MOLECULE_ID:
                        includeColumn = false;
                    default:
                }
                break;

        }

        return (includeColumn);
    }

    public List<VQTColumn> getSubtableColumns(Connection conn) throws SQLException
    {
        // Only the first call runs the query. Later calls return the cached list and ignore the
        // connection they are given.
        if (this.subtableColumns == null)
        {
            this.subtableColumns =  getSubtableColumns(conn,
                                                       this,
                                                       new ArrayList<VQTColumn>());
        }

        return (this.subtableColumns);
    }

    private List<VQTColumn> getSubtableColumns(Connection conn,
                                                   VQTColumn parentColumn,
                                                   List<VQTColumn> results)
            throws SQLException 
    {
        OraclePreparedStatement stmt = null;

        // The statement is prepared outside the try, so a failure here propagates with nothing to
        // close.
        stmt = (OraclePreparedStatement) conn.prepareStatement(this.vqtLoader.SUBTABLE_COLUMNNAMES_SQL);
        try {
            // Named binds restrict the rows to this query run and to children of the given
            // parent's pivot column.
            stmt.setIntAtName(VQTLoaderProc.QUERY_RUN_ID_SUBVAR, this.vqtLoader.getVqtResults().getQueryRunID());
            stmt.setStringAtName(VQTLoaderProc.PARENT_COLUMN_NAME_SUBVAR, parentColumn.getPivotColumnName());

            ResultSet rset = stmt.executeQuery();

            String column = null;
            int queryItemID = 0;
            int retrievableID = 0;
            String retrievableName = null;
            String retrievableTypeName = null;
            String retrievableTypeCode = null;
            String singleRow = null;

            // Each row becomes a child column built with the same loader and entity table type, in
            // the order the query returns the rows.
            while (rset.next())
            {
                column = rset.getString("SUBTABLE_COLUMN_NAME");
                queryItemID = rset.getInt("QUERY_ITEM_ID");
                retrievableID = rset.getInt("RETRIEVABLE_ID");
                retrievableName = rset.getString("RETRIEVABLE_NAME");
                retrievableTypeName = rset.getString("RETRIEVABLE_TYPENAME");
                retrievableTypeCode = rset.getString("RETRIEVABLE_TYPECODE");
                singleRow = rset.getString("SINGLE_ROW");
                results.add(new VQTColumn(conn,
                               this.vqtLoader,
                               column,
                               singleRow,
                               queryItemID,
                               retrievableID,
                               retrievableTypeName,
                               retrievableTypeCode,
                               this.vqtLoader.getVqtResults().getEntityTableType()));
            }
        } finally {
            // Closing the statement also closes the result set it produced, as JDBC requires.
            stmt.close();
        }

        return (results);
    }

    public Column createColumnForVQTResult()
    {
        /*
         * ********************************************************
         * Create the Column within the current table
         * Number, date, assay and image columns specify a DataType;
         * other columns are left as generic (String).
         * *******************************************************
         */
        Column column = new Column(getName());
        // Width and format are applied only when a stored format exists and its width is positive;
        // otherwise the column keeps its defaults.
        if (defColumnFormat.isFormatExists() && defColumnFormat.getFormatColumnWidth() > 0)
        {
            // Apply default column width
            column.setWidth(defColumnFormat.getFormatColumnWidth());

            // Apply default column format
            try {
                column.setColumnFormat(new ColumnFormat(defColumnFormat.toJSON()));
            }
            catch (Exception e)
            {
                // If the JSON cannot be turned into a ColumnFormat, the trace is printed and the
                // column keeps the width already set, without a format.
                e.printStackTrace();
            }
        }
        
        // Known retrievable types pick the data type directly. Unknown ones fall to the type-code
        // switch in the default branch.
        switch (this.getRetrievableType()) {
            case ASSAY_RESULT:
            case ASSAY_RESULT_AGGREGATED:
            case ASSAY_RESULT_INDIVIDUAL:
            case ASSAY_SELECTIVITY:
                try {
                    // Assay identifiers are attached only for compound and substance tables. Other
                    // entity types skip straight to the data type.
                    switch (this.vqtLoader.getVqtResults().getEntityTableType()) {
                        case COMPOUNDS:
                        case SUBSTANCES:
                            String assayID = this.getAssayID();
                            // A null identifier means no matching row or a failed query, so the
                            // column gets no service data or drill-down key.
                            if (assayID != null) {
                                column.setServiceData(assayID);
                                column.setServiceDataCategory(ServiceDataCategory.ASSAY_IDENTIFIER);
                                // The drill-down key is optional and is set only when the loader
                                // configuration contains it.
                                if (this.vqtLoader.getConfig().has(VQTLoaderProc.ASSAYRESULTS_DD_SERVICEKEY_KEY)) {
                                    column.setDrillDownServiceKey(this.vqtLoader.getConfig().getString(VQTLoaderProc.ASSAYRESULTS_DD_SERVICEKEY_KEY));
                                }
                            }
                            break;
                    }
                } 
                catch (Exception ex) {
                    // Any failure while attaching service data is printed and swallowed. The
                    // column still becomes ASSAY_SUMMARY below.
                    ex.printStackTrace();
                }
                column.setDataType(EntityTableDataType.ASSAY_SUMMARY);
                break;
                
            case ROOT_NUMBER:
            case SUBSTANCE_ID:
            case HYDROGEN_BOND_DONORS:
            case NUM_OF_LOTS:
            case HYDROGEN_BOND_ACCEPTORS:
            case ROTATABLE_BONDS:
            case LOT_NUMBER:
                column.setDataType(EntityTableDataType.INTEGER);
                break;
            case MW:
            case POLAR_SURFACE_AREA:
            case TOTAL_SOLID_AVAILABLE:
            case MAX_SOLID_IN_SINGLE_CONTAINER:
            case INVENTORY:
            case CLOGD_ACD:
            case PKA:
            case CLOGP_ACD:
            case EXPERIMENT_DOSE:
                column.setDataType(EntityTableDataType.DOUBLE);
                break;
            case TERMINATION_DATE:
            case DATE_COMPOUND_REGISTERED:
            case DATE_SUBSTANCE_REGISTERED:
            case HIRE_DATE:
            case MODIFICATION_DATE:
                column.setDataType(EntityTableDataType.DATE);
                break;
            case DOSE_RESPONSE_CURVE:
                column.setDataType(EntityTableDataType.IMAGE);
                column.setServiceDataCategory(ServiceDataCategory.ADW_CURVE);
                break;
            case CRYSTAL_STRUCTURE:
                // Crystal structure columns get only the linkout template and keep the generic
                // data type.
                column.setLinkoutTemplateURL(this.PSILO_LINK);
                break;
            default:
                // The type code decides the data type here: 'F' gives double, 'I' integer and 'D'
                // date. Any other letter, including the 'S' used when no code was given, leaves
                // the column generic.
                switch (this.retrievableTypeCode) {
                    case 'F':
                        column.setDataType(EntityTableDataType.DOUBLE);
                        break;
                    case 'I':
                        column.setDataType(EntityTableDataType.INTEGER);
                        break;
                    case 'D':
                        column.setDataType(EntityTableDataType.DATE);
                        break;
                    default:
                        break; //Leave as Standard
                }
                break;
        }

        return (column);
    }

    @Override
    public String toString()
    {
        // Display order and name are joined without a separator; for example, 3 and "MW" give
        // "3MW".
        return (getDisplayOrder() + getName());
    }

    public void incrementResultCount()
    {
        this.resultCount++;
    }

    public int getResultCount()
    {
        return (this.resultCount);
    }

    public int getQueryItemID()
    {
        return (this.queryItemID);
    }

    public boolean getIncludeColumnInTable()
    {
        return (this.includeColumnInTable);
    }

    public Column getEntityTableColumn()
    {
        return (this.entityTableColumn);
    }

    public void setEntityTableColumn(Column column)
    {
        this.entityTableColumn = column;
    }

    public boolean hasSubtable()
    {
        return (this.hasSubtable);
    }

    public String getName()
    {
        return (this.name);
    }

    public int getDisplayOrder()
    {
        return (this.displayOrder);
    }

    public boolean isSingleRow()
    {
        return (this.singleRow);
    }

    public VQTRetrievableTypes getRetrievableType()
    {
        return (this.retrievableType);
    }
    
    /**
     * This returns the assay_code and result_type parameter values of this query item, joined as
     * "code:type", for example "A1:IC50". If several rows match, the last one read wins. It
     * returns null when no row matches or when a SQLException occurs, which is printed.
     */
    private String getAssayID()
    {
        OraclePreparedStatement stmt = null;
        String assay_id = null;

        try {
            // The statement is prepared inside the try, so it can still be null in the finally
            // block, which is why that block checks for null.
            stmt = (OraclePreparedStatement) getConnection().prepareStatement(this.vqtLoader.ASSAY_ID_SQL);
            // The query is keyed only by this column's query item ID.
            stmt.setIntAtName(VQTLoaderProc.QUERY_ITEM_ID_SUBVAR, this.getQueryItemID());
            ResultSet rset = stmt.executeQuery();
        
            // Each row overwrites the previous value.
            while (rset.next())
                assay_id = rset.getString("ASSAY_ID");
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            if (stmt != null)
                try {
                // Errors from closing are ignored, so a value already read is still returned.
                stmt.close();
            } catch (SQLException ex) {
            }
        }
   
        return (assay_id);
    }
    
    public int getRetrievableID() {
        return (this.retrievableID);
    }

}
