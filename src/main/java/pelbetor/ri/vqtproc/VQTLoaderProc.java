/*
 * Builds an entity table and a set of visualization results for one query run from VQT tables, and
 * returns them either as a BLOB or as an XML row in a results cache. The static entry points
 * create an instance from a run ID and a JSON config CLOB. The load then reads the query details,
 * adds the fixed entity columns, reads parent column definitions, pivots parent values into one
 * row per entity, transposes each subtable into its row, and fills in names from other schemas per
 * entity type. The run's entity table type drives three switches: the column layout, the leading
 * cells of each row and the lookup query. Those three must agree on cell positions. SQL templates
 * are completed by replacing placeholder text with column lists, then bound by name.
 */
package pelbetor.ri.vqtproc;

import pelbetor.ri.aig.category.schema2.EntityListCategory;
import pelbetor.ri.aig.entitytable.Column;
import pelbetor.ri.aig.entitytable.ColumnGroup;
import pelbetor.ri.aig.entitytable.DataCell;
import pelbetor.ri.aig.entitytable.DataRow;
import pelbetor.ri.aig.entitytable.category.schema2.EntityTableDataType;
import pelbetor.ri.aig.entitytable.proxy.EntityTableProxy;
import pelbetor.ri.aig.entitytable.subtable.SubtableDataCell;
import pelbetor.ri.aig.viz.VisualizationResults;
import pelbetor.ri.aig.viz.VisualizationResultsProxy;
import pelbetor.ri.aig.vqt.VQTResultsProxy;
import pelbetor.ri.aig.vqt.VQTRetrievableTypes;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * getConnection, updateVQTQueryDetails, createBLOB, convertXMLToString, close, log and
 * points2Pixels are called here without being defined in this class, so they come from
 * VQTLoaderBase.
 */
public class VQTLoaderProc extends VQTLoaderBase {

    /**
     * COLUMN_NAME_DELIMITER is built into the SQL text and COLUMN_NAME_DELIMITER_REGEX splits it
     * again in VQTColumn, so the two must stay in step. ";" needs no regex escaping, but a
     * metacharacter would.
     */
    public static final String COLUMN_NAME_DELIMITER = ";";
    public static final String COLUMN_NAME_DELIMITER_REGEX = ";";
    /**
     * Names of the named bind parameters. Each must equal a ":name" placeholder in the SQL
     * templates, for example ":query_run_id", or setIntAtName and setStringAtName will not find
     * it.
     */
    public static final String QUERY_RUN_ID_SUBVAR = "query_run_id";
    public static final String QUERY_ITEM_ID_SUBVAR = "query_item_id";
    public static final String ENTITY_KEY_SUBVAR = "entity_key";
    public static final String PARENT_COLUMN_NAME_SUBVAR = "parent_column_name";
    /**
     * Config param indicating what service key to use in generating drill-down
     * URL for Compounds
     */
    public static final String COMPOUNDS_DD_SERVICEKEY_KEY = "COMPOUNDS_DD_SERVICEKEY_KEY";
    /**
     * Config param indicating what service key to use in generating drill-down
     * URL for Substances
     */
    public static final String SUBSTANCES_DD_SERVICEKEY_KEY = "SUBSTANCES_DD_SERVICEKEY_KEY";
    public static final String ASSAYRESULTS_DD_SERVICEKEY_KEY = "ASSAYRESULTS_DD_SERVICEKEY_KEY";
    public final String DELETE_EMPTY_COLUMNS_KEY = "DELETE_EMPTY_COLUMNS_KEY";
    /**
     * Lists the entity keys stored for one run. getEntityKeys binds the run ID and reads the
     * single column as strings.
     */
    public final String ENTITY_KEYS_SQL = "SELECT Q.ENTITY_KEY FROM VQT.QUERY_RUN_ENTITY_KEYS Q WHERE Q.QUERY_RUN_ID = :query_run_id  ";
    /**
     * Yields one row per top-level column of the run, ordered by display order. DISTINCT collapses
     * the view's per-entity rows into one per column. PARENT_COLUMN_NAME packs the display order,
     * the name and YES or NO (whether the item has a child query run), joined by the delimiter;
     * for example, order 3, name "X" and a child run give "3;X;YES". The (+) outer joins keep
     * items that have no child run. Data type 'V' rows are left out here, and VIZ_PARENT_SQL
     * selects exactly those.
     */
    public final String PARENT_COLUMNNAMES_SQL
            = "  SELECT DISTINCT "
            + "         QRET.DISPLAY_ORDER, "
            + "         QRET.QUERY_ITEM_ID, "
            + "         QRET.DISPLAY_ORDER || '" + COLUMN_NAME_DELIMITER + "' || QRET.NAME || '" + COLUMN_NAME_DELIMITER + "' || DECODE (QRET.CHILD_QUERY_RUN_ID, NULL, 'NO', 'YES') "
            + "            PARENT_COLUMN_NAME, "
            + "         ETR.RETRIEVABLE_ID, "
            + "         ETR.NAME RETRIEVABLE_NAME, "
            + "         RET.NAME RETRIEVABLE_TYPENAME, "
            + "         RET.DATA_TYPE_CODE RETRIEVABLE_TYPECODE "
            + "   FROM VQT.QUERY_RUN_ENTITY_TABLE_VW QRET, "
            + "         VQT.QUERY_RUN_ENTITY_KEYS QREK, "
            + "         VQT.QUERY_RUN_ENTITY_TABLE_VW QRET2, "
            + "         VQT.ENTITY_TYPE_RETRIEVABLES ETR, "
            + "         VQT.RETRIEVABLE RET "
            + "   WHERE     QRET.QUERY_RUN_ID = :query_run_id "
            + "         AND ETR.RETRIEVABLE_ID = QRET.RETRIEVABLE_ID "
            + "         AND ETR.RETRIEVABLE_ID = RET.RETRIEVABLE_ID "
            + "         AND ETR.ENTITY_TYPE_CODE = QRET.ENTITY_TYPE_CODE "
            + "         AND QRET.CHILD_QUERY_RUN_ID = QREK.QUERY_RUN_ID(+) "
            + "         AND QRET.ENTITY_KEY = QREK.ENTITY_KEY1(+) "
            + "         AND QREK.ENTITY_KEY = QRET2.ENTITY_KEY(+) "
            + "         AND QREK.QUERY_RUN_ID = QRET2.QUERY_RUN_ID(+) "
            + "         AND (RET.DATA_TYPE_CODE IS NULL OR RET.DATA_TYPE_CODE != 'V') "
            + "   ORDER BY QRET.DISPLAY_ORDER ";
    /**
     * Lists the child columns of one parent column. It is bound with the run ID and a parent name,
     * and only a parent whose 'C$' joined with its display order equals that name matches; for
     * example, display order 3 matches "C$3". SUBTABLE_COLUMN_NAME joins the child's display order
     * and name with the delimiter. SINGLE_ROW is YES only when the subquery map's
     * RENDER_AS_SINGLE_ROW is 'Y'. Children with a null name are dropped.
     */
    public final String SUBTABLE_COLUMNNAMES_SQL
            = "  SELECT DISTINCT QRET2.DISPLAY_ORDER DISPLAY_ORDER, "
            + "                   QRET2.QUERY_ITEM_ID, "
            + "                   QRET2.DISPLAY_ORDER || '" + COLUMN_NAME_DELIMITER + "' || QRET2.NAME SUBTABLE_COLUMN_NAME, "
            + "                   ETR.RETRIEVABLE_ID RETRIEVABLE_ID, "
            + "                   ETR.NAME RETRIEVABLE_NAME, "
            + "                   RET.NAME RETRIEVABLE_TYPENAME, "
            + "                   RET.DATA_TYPE_CODE RETRIEVABLE_TYPECODE, "
            + "                   DECODE(SMAP.RENDER_AS_SINGLE_ROW, 'Y', 'YES', 'NO') SINGLE_ROW "
            + "     FROM VQT.QUERY_RUN_ENTITY_TABLE_VW QRET, "
            + "          VQT.QUERY_RUN_ENTITY_KEYS QREK, "
            + "          VQT.QUERY_RUN_ENTITY_TABLE_VW QRET2, "
            + "          VQT.ENTITY_TYPE_RETRIEVABLES ETR, "
            + "          VQT.RETRIEVABLE RET, "
            + "          VQT.AQI_EXEC_SUBQUERY_MAP SMAP "
            + "    WHERE     QRET.QUERY_RUN_ID = :query_run_id "
            + "          AND QRET.CHILD_QUERY_RUN_ID = QREK.QUERY_RUN_ID(+) "
            + "          AND ETR.RETRIEVABLE_ID = QRET2.RETRIEVABLE_ID "
            + "          AND ETR.RETRIEVABLE_ID = RET.RETRIEVABLE_ID "
            + "          AND ETR.ENTITY_TYPE_CODE = QRET2.ENTITY_TYPE_CODE "
            + "          AND QRET.ENTITY_KEY = QREK.ENTITY_KEY1(+) "
            + "          AND QREK.ENTITY_KEY = QRET2.ENTITY_KEY(+) "
            + "          AND QREK.QUERY_RUN_ID = QRET2.QUERY_RUN_ID(+) "
            + "          AND 'C$' || QRET.DISPLAY_ORDER = :parent_column_name "
            + "          AND QRET2.NAME IS NOT NULL "
            + "          AND SMAP.CHILD_AQI_ID = QRET2.RETRIEVABLE_ID "
            + " ORDER BY QRET2.DISPLAY_ORDER  ";
    /**
     * Uses Oracle PIVOT to turn the view's one row per entity and column into one row per entity.
     * [[COLUMNS]] must be replaced with 'literal' as alias entries before prepare, because PIVOT
     * IN takes constants only. The pivot key joins display order and name with no delimiter: order
     * 3 and name "X" give "3X". MAX picks one value if several rows share an entity and key. The
     * result is ordered by ENTITY_ORDER with nulls first, then ENTITY_KEY.
     */
    public final String PARENT_PIVOT_SQL
            = "  SELECT * "
            + "    FROM (  SELECT QRET.ENTITY_KEY ENTITY_KEY, "
            + "                   QRET.DISPLAY_ORDER || QRET.NAME PARENT_COLUMN_NAME, "
            + "                   QRET.VALUE_DATA PARENT_COLUMN_VALUE, "
            + "                   QRET.ENTITY_ORDER "
            + "               FROM VQT.QUERY_RUN_ENTITY_TABLE_VW QRET, VQT.QUERY_RUN_ENTITY_KEYS QREK, VQT.QUERY_RUN_ENTITY_TABLE_VW QRET2 "
            + "              WHERE     QRET.QUERY_RUN_ID = :query_run_id "
            + "                    AND QRET.CHILD_QUERY_RUN_ID = QREK.QUERY_RUN_ID(+) "
            + "                    AND QRET.ENTITY_KEY = QREK.ENTITY_KEY1(+) "
            + "                    AND QREK.ENTITY_KEY = QRET2.ENTITY_KEY(+) "
            + "                    AND QREK.QUERY_RUN_ID = QRET2.QUERY_RUN_ID(+) "
            + "           ORDER BY QRET.DISPLAY_ORDER, "
            + "                    TO_NUMBER (QRET.ENTITY_KEY), "
            + "                    QRET2.DISPLAY_ORDER, "
            + "                    QRET2.ENTITY_KEY) PIVOT (MAX (PARENT_COLUMN_VALUE) FOR PARENT_COLUMN_NAME IN ([[COLUMNS]]))"
            + " ORDER BY ENTITY_ORDER NULLS FIRST, ENTITY_KEY ";
    /**
     * For one entity and one parent column, spreads the child values into rows. ROW_NUMBER,
     * partitioned by the child's display order, numbers each child column's values in fetch order,
     * so the n-th value of every child column lands in output row n. A null child name becomes '%'
     * and is pivoted into the UNASSIGNED column, so rows kept only by the outer joins are not
     * dropped by the IN list. Both [[COLUMNS]] and [[SELECT_COLUMNS]] must be replaced before
     * prepare.
     */
    public final String SUBTABLE_TRANSPOSE_SQL
            = "  SELECT ENTITY_KEY, [[SELECT_COLUMNS]] "
            + "    FROM (SELECT ENTITY_KEY, "
            + "                  NVL (SUBTABLE_COLUMN_NAME, '%') AS SUBTABLE_COLUMN_NAME, "
            + "                  ROW_NUMBER () OVER (PARTITION BY DISPLAY_ORDER ORDER BY ROWNUM) AS ROW_NUM, "
            + "                  SUBTABLE_COLUMN_VALUE "
            + "             FROM (SELECT QRET.ENTITY_KEY, "
            + "                          CHILD_QR.DISPLAY_ORDER DISPLAY_ORDER, "
            + "                          CHILD_QR.NAME SUBTABLE_COLUMN_NAME, "
            + "                          CHILD_QRED.VALUE_DATA SUBTABLE_COLUMN_VALUE "
            + "                     FROM VQT.QUERY_RUN_ENTITY_TABLE_VW QRET, "
            + "                          VQT.QUERY_RUN_ENTITY_KEYS QREK, "
            + "                          (SELECT QRE.ENTITY_KEY, "
            + "                                  QR.DISPLAY_ORDER, "
            + "                                  QR.RETRIEVABLE_ID, "
            + "                                  QR.NAME, "
            + "                                  R.QUERY_RUN_ID, "
            + "                                  QR.QUERY_ITEM_ID "
            + "                             FROM VQT.QUERY_RUN R, VQT.QUERY_RETRIEVABLE QR, VQT.QUERY_RUN_ENTITIES QRE "
            + "                            WHERE R.QUERY_RUN_ID = QRE.QUERY_RUN_ID AND R.QUERY_ID = QR.QUERY_ID) CHILD_QR, "
            + "                          VQT.QUERY_RUN_ENTITY_DATA CHILD_QRED "
            + "                    WHERE     QRET.QUERY_RUN_ID = :query_run_id "
            + "                          AND QRET.CHILD_QUERY_RUN_ID = QREK.QUERY_RUN_ID(+) "
            + "                          AND QRET.ENTITY_KEY = QREK.ENTITY_KEY1(+) "
            + "                          AND QRET.ENTITY_KEY = :entity_key "
            + "                          AND QREK.ENTITY_KEY = CHILD_QR.ENTITY_KEY(+) "
            + "                          AND QREK.QUERY_RUN_ID = CHILD_QR.QUERY_RUN_ID(+) "
            + "                          AND CHILD_QR.QUERY_ITEM_ID = CHILD_QRED.QUERY_ITEM_ID(+) "
            + "                          AND CHILD_QR.ENTITY_KEY = CHILD_QRED.ENTITY_KEY(+) "
            + "                          AND CHILD_QR.QUERY_RUN_ID = CHILD_QRED.QUERY_RUN_ID(+) "
            + "                          AND 'C$' || QRET.DISPLAY_ORDER = :parent_column_name)) T3A PIVOT (MAX (SUBTABLE_COLUMN_VALUE) "
            + "                                                                                     FOR SUBTABLE_COLUMN_NAME "
            + "                                                                                     IN "
            + "                        ( [[COLUMNS]], '%'  AS UNASSIGNED    )   ) ORDER BY ENTITY_KEY, ROW_NUM";
    /**
     * Finds the visualizations attached to the run's query items through retrievables of data type
     * 'V', ordered by display order. createVisualizationResultsProxyFromQuery reads the ID, name,
     * URLs, BY_ENTITY flag and query item ID.
     */
    public final String VIZ_PARENT_SQL
            = "  SELECT V.VISUALIZATION_ID, "
            + "         V.VISUALIZATION_NAME, "
            + "         V.AQI_ID, "
            + "         V.SPOTFIRE_WEBPLAYER_URL, "
            + "         V.SPOTFIRE_DXP_URL, "
            + "         V.BY_ENTITY, "
            + "         QI.QUERY_ITEM_ID, "
            + "         QRET.DISPLAY_ORDER "
            + "    FROM VQT.QUERY_RUN qr, "
            + "         VQT.QUERY_ITEM qi, "
            + "         VQT.QUERY_RETRIEVABLE QRET, "
            + "         VQT.RETRIEVABLE_DETAIL RD, "
            + "          VQT.VISUALIZATIONS v "
            + "   WHERE     QR.QUERY_ID = QI.QUERY_ID "
            + "         AND RD.RETRIEVABLE_ID = QI.AQI_ID "
            + "         AND QI.QUERY_ID = QR.QUERY_ID "
            + "         AND QRET.QUERY_ITEM_ID = QI.QUERY_ITEM_ID "
            + "         AND RD.DATA_TYPE_CODE = 'V' "
            + "         AND V.AQI_ID = RD.RETRIEVABLE_ID "
            + "         AND QR.QUERY_RUN_ID = :query_run_id ORDER BY QRET.DISPLAY_ORDER ";
    /**
     * Joins the assay_code and result_type parameter values of one query item with a colon. For
     * example, values "A" and "B" give "A:B".
     */
    public final String ASSAY_ID_SQL
            = "SELECT QR1.DATA_TEXT || ':' || QR2.DATA_TEXT ASSAY_ID FROM VQT.QUERY_RETRIEVABLE_PARAM_VALUE QR1, VQT.QUERY_RETRIEVABLE_PARAM_VALUE QR2 WHERE QR1.PARAMETER_KEY= 'assay_code' AND QR1.QUERY_ITEM_ID= :query_item_id AND QR2.PARAMETER_KEY='result_type' AND QR1.QUERY_ITEM_ID= QR2.QUERY_ITEM_ID"; //NOI18N
    /**
     * Returns the root and lot numbers of one substance. The SUBSTANCES lookup joins them as
     * root#lot.
     */
    private final String ROOTLOTFROMSUBSTANCE_SQL
            = "SELECT M.ROOT_NUMBER, M.LOT_NUMBER FROM RGDH.DH_SUBSTANCE_META M WHERE M.SUBSTANCE_ID=:substance_id";
    /**
     * Looks up a person by ID. The aliases LAST, FIRST and FAMILIAR are the column names the
     * PEOPLE lookup reads back.
     */
    private final String LOGINFROMPERSONID_SQL
            = "SELECT LAST_NAME LAST, FIRST_NAME FIRST, FAMILIAR_NAME FAMILIAR, PELBETOR_LOGIN, PELBETOR_STAFF_ID FROM SHRDAT.PERSON_MV "
            + "  WHERE PERSON_ID=:person_id";
    /**
     * Returns the name and description of one project for the PROJECTS lookup.
     */
    private final String PROJECTNAMEFROMPROJECTID_SQL
            = "SELECT PROJECT_NAME, PROJECT_DESCRIPTION FROM SHRDAT.PROJECT_MV "
            + " WHERE PROJECT_ID=:project_id";
    /**
     * Draws the next value of the cache sequence, which becomes the primary key of the inserted
     * cache row and the return value of runLoader2ResultCache.
     */
    private final String RG_VQT_RESULTS_CACHE_ID_SQL
            = "SELECT RG.RG_VQT_RESULTS_CACHE_SEQ.nextval FROM DUAL";
    /**
     * XMLType(...) parses the bound CLOB in the database, so the text written from createDocument
     * must be well-formed XML. QUERY_RESULT_ID stores the run ID.
     */
    private final String INSERTINTO_RG_VQT_RESULTS_CACHE_SQL
            = "INSERT INTO RG.RG_VQT_RESULTS_CACHE(RG_VQT_RESULTS_CACHE_ID, RESULT_XML, QUERY_RESULT_ID) VALUES (:rg_vqt_results_cache_id, XMLType(:entitytable_xml), :query_run_id) ";
    /**
     * DECODE falls back to GLOBAL_ID when the protein name is null, so a matched row always has a
     * non-null NAME. The next three LMR queries have the same shape for other tables.
     */
    private final String LMR_PROTEIN_NAME_SQL
            = "SELECT   P.GLOBAL_ID  LMR_ID, DECODE (P.PROTEIN_NAME, NULL, P.GLOBAL_ID, P.PROTEIN_NAME) NAME, DESCRIPTION FROM BIODH.LMR_PROTEIN_LOT_MV1 P WHERE   P.GLOBAL_ID = :lmr_id";
    /**
     * Same shape as the protein query: NAME falls back to the ID when the expression system name
     * is null.
     */
    private final String LMR_EXPR_SYS_NAME_SQL
            = "SELECT   P.GLOBAL_ID LMR_ID, DECODE (P.EXPR_SYS_NAME, NULL, P.GLOBAL_ID, P.EXPR_SYS_NAME) NAME, DESCRIPTION FROM   BIODH.LMR_EXPR_SYSTEM_MV1 P WHERE   P.GLOBAL_ID = :lmr_id";
    /**
     * Same shape. The LMR_HARVESTS lookup reads only DESCRIPTION from it.
     */
    private final String LMR_HARVEST_NAME_SQL
            = "SELECT   P.GLOBAL_ID LMR_ID, DECODE (P.HARVEST_NAME, NULL, P.GLOBAL_ID, P.HARVEST_NAME) NAME, DESCRIPTION FROM   BIODH.LMR_HARVEST_MV1 P WHERE   P.GLOBAL_ID = :lmr_id";
    /**
     * Same shape, for construct names.
     */
    private final String LMR_CONSTRUCT_NAME_SQL
            = "SELECT   P.GLOBAL_ID LMR_ID, DECODE (P.CONSTRUCT_NAME, NULL, P.GLOBAL_ID, P.CONSTRUCT_NAME) NAME, DESCRIPTION FROM   BIODH.LMR_CONSTRUCT_MV1 P WHERE   P.GLOBAL_ID = :lmr_id";
    /**
     * Returns the title of one 3D structure. getPSiloTitle uses the ID itself when no row matches.
     */
    private final String PSILO_TITLE_SQL
            = "SELECT TITLE from RGDH.SM_STRUCTURE_3D_MAP_ROOT WHERE STRUCTURE_3D_ID= :id";
    /**
     * Describes one data set. FULL_NAME is "collection:data set (xref)", with each part trimmed;
     * for example, "C", "D" and "7" give "C:D (7)".
     */
    private final String OMICS_DATA_SET_COLLECTION_ID_SQL
            = "SELECT DS.DATA_SET_ID, " + //
            "       DS.COLLECTION_XREF_ID, " + //
            "       DS.COLLECTION_NAME, " + //
            "       DS.COLLECTION_DESC, " + //
            "       TRIM (DS.COLLECTION_NAME) || ':' || TRIM (DS.DATA_SET_NAME) || ' (' || TRIM (DS.COLLECTION_XREF_ID) || ')' " + //
            "          FULL_NAME " + //
            "  FROM OMICSHUB_MART.DATA_SET_SUMMARY ds " + //
            " WHERE DS.DATA_SET_ID = :data_set_id ";
    /**
     * The PROJECTS block joins the names of the projects on the entity's lots, comma-separated and
     * sorted. DESCRIPTION is "Type: " plus the entity type, with "; Project(s): " and the names
     * appended only when NVL2 finds names; for example, type "T" with projects "P1, P2" gives
     * "Type: T; Project(s): P1, P2". DRUID comes from the identity row of the fixed type whose
     * LUID is the entity. The main query joins LM_LOT, so an entity with several lots returns one
     * row per lot.
     */
    private final String LARGEMOLECULE_SQL
            = "WITH PROJECTS " + //
            "     AS (  SELECT LE.ENTITY_ID, " + //
            "                  LISTAGG (P.PROJECT_NAME, ', ') " + //
            "                     WITHIN GROUP (ORDER BY PROJECT_NAME) " + //
            "                     AS PROJECT_NAMES " + //
            "             FROM LMDH.LM_LOT LL, LMDH.LM_ENTITY LE, SHRDAT.PROJECT_MV P " + //
            "            WHERE     LE.ENTITY_ID = LL.ENTITY_ID " + //
            "                  AND P.PROJECT_ID = LL.PROJECT_ID(+) " + //
            "                  AND LE.ENTITY_ID = :entity_id " + //
            "         GROUP BY LE.ENTITY_ID) " + //
            "SELECT I.IDENTITY_DRUID DRUID, " + //
            "       LE.IDENTITY_NUMBER NAME, " + //
            "          'Type: ' " + //
            "       || LE.ENTITY_TYPE " + //
            "       || NVL2 (P.PROJECT_NAMES, '; Project(s): ' || P.PROJECT_NAMES, '') " + //
            "          DESCRIPTION " + //
            "  FROM LMDH.LM_LOT LL, " + //
            "       LMDH.LM_ENTITY LE, " + //
            "       PROJECTS P, " + //
            "       OILDROP.IDENTITY I " + //
            " WHERE     LE.ENTITY_ID = LL.ENTITY_ID " + //
            "       AND P.ENTITY_ID = LL.ENTITY_ID(+) " + //
            "       AND I.IDENTITY_TYPE_ID = 5 " + //
            "       AND I.IDENTITY_LUID = LE.ENTITY_ID " + //
            "       AND LE.ENTITY_ID = :entity_id ";
    /**
     * Same shape as LARGEMOLECULE_SQL but keyed by lot. NAME is the lot name and DRUID comes from
     * the ROBE row of the fixed type whose LUID is the lot.
     */
    private final String LARGEMOLECULELOT_SQL
            = "WITH PROJECTS " + //
            "     AS (  SELECT LE.ENTITY_ID, " + //
            "                  LISTAGG (P.PROJECT_NAME, ', ') " + //
            "                     WITHIN GROUP (ORDER BY PROJECT_NAME) " + //
            "                     AS PROJECT_NAMES " + //
            "             FROM LMDH.LM_LOT LL, LMDH.LM_ENTITY LE, SHRDAT.PROJECT_MV P " + //
            "            WHERE     LE.ENTITY_ID = LL.ENTITY_ID " + //
            "                  AND P.PROJECT_ID = LL.PROJECT_ID(+) " + //
            "                  AND LL.LOT_ID = :lot_id " + //
            "         GROUP BY LE.ENTITY_ID) " + //
            "SELECT R.ROBE_DRUID DRUID, " + //
            "       LL.LOT_NAME NAME, " + //
            "          'Type: ' " + //
            "       || LE.ENTITY_TYPE " + //
            "       || NVL2 (P.PROJECT_NAMES, '; Project(s): ' || P.PROJECT_NAMES, '') " + //
            "          DESCRIPTION " + //
            "  FROM LMDH.LM_LOT LL, " + //
            "       LMDH.LM_ENTITY LE, " + //
            "       PROJECTS P, " + //
            "       OILDROP.ROBE R " + //
            " WHERE     LE.ENTITY_ID = LL.ENTITY_ID " + //
            "       AND P.ENTITY_ID = LL.ENTITY_ID(+) " + //
            "       AND R.ROBE_TYPE_ID = 7 " + //
            "       AND R.ROBE_LUID = LL.LOT_ID " + //
            "       AND LL.LOT_ID = :lot_id ";
    /**
     * Parsed JSON configuration. The two-argument constructor always leaves an object here, empty
     * when the CLOB is null, empty or unreadable. setupTable reads the drill-down service keys
     * from it.
     */
    private JSONObject config;
    /**
     * Holds the run ID and the entity table type. The loaders attach the built entity table and
     * visualization proxies to it.
     */
    private VQTResultsProxy vqtResults;

    /**
     * Leaves config and vqtResults null. Nothing else in this class assigns them.
     */
    public VQTLoaderProc() {
    }

    /**
     * Reads the whole CLOB as JSON. If the read or the parse fails, the stack trace is printed and
     * config stays the empty object, so the load goes on without drill-down keys.
     */
    public VQTLoaderProc(int queryRunID, Clob jConfig) {
        vqtResults = new VQTResultsProxy(queryRunID);
        config = new JSONObject();
        try {
            if (jConfig != null && jConfig.length() > 0l) {
                // getSubString is 1-based, so starting at 1 with the full length takes every
                // character.
                config = new JSONObject(jConfig.getSubString(1l, (int) (jConfig.length())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry that takes SQL LOB types. On any failure, it formats the stack trace into text,
     * sends it to log, then rethrows the same throwable, so the caller still sees the original
     * error.
     */
    public static BLOB runLoader(int queryRunID, Clob configuration) throws Throwable {
        try {
            return new VQTLoaderProc(queryRunID, configuration).runLoader();
        } catch (Throwable e) {
            StringWriter details = new StringWriter();
            e.printStackTrace(new PrintWriter(details));
            log(details.toString());
            throw e;
        }
    }

    /**
     * Static entry for the cache path. It returns the new cache row ID, or -1 when the insert does
     * not report exactly one row. Unlike runLoader it does not log failures itself.
     */
    public static int runLoader2ResultCache(int queryRunID, Clob configuration) throws Exception {
        return new VQTLoaderProc(queryRunID, configuration).runLoader2ResultCache();
    }

    /**
     * Uses the connection supplied by getConnection from the base class.
     */
    public BLOB runLoader() throws Exception {
        return runLoader(getConnection());
    }

    /**
     * updateVQTQueryDetails runs first because the type check below and every switch in the build
     * read the entity table type. The table is capped at 10000 entities here. Both proxies are
     * attached to vqtResults before createBLOB serializes it.
     */
    public BLOB runLoader(Connection conn) throws Exception {

        //------------------------------------------
        // Get data from VQT tables 
        //------------------------------------------
        updateVQTQueryDetails(conn, getVqtResults());
        // An UNKNOWN type is rejected with an SQLException before any table work, rather than
        // falling into the default column layout.
        if (getVqtResults().getEntityTableType().equals(EntityListCategory.UNKNOWN)) {
            throw new SQLException("Unknown entity type");
        }
        // maxRows reaches beginEntityTableBuild as the entity cap.
        EntityTableProxy entityTable = createEntityTableProxyFromQuery(conn, 10000);
        getVqtResults().setEntityTableProxy(entityTable);
        VisualizationResultsProxy vizProxy = createVisualizationResultsProxyFromQuery(conn);
        getVqtResults().setVisualizationResultsProxy(vizProxy);

        return createBLOB(conn, getVqtResults());
    }

    /**
     * Runs the same table build as runLoader, but with a cap of 100000 and no visualizations. It
     * stores the table's XML from createDocument(true) in a new cache row and returns that row's
     * ID.
     */
    public int runLoader2ResultCache() throws Exception {

        Connection conn = getConnection();
        //------------------------------------------
        // Get data from VQT tables 
        //------------------------------------------
        updateVQTQueryDetails(conn, getVqtResults());
        if (getVqtResults().getEntityTableType().equals(EntityListCategory.UNKNOWN)) {
            throw new SQLException("Unknown entity type");
        }
        // The table built here is not attached to vqtResults; it goes only into the cache row.
        EntityTableProxy entityTable = createEntityTableProxyFromQuery(conn, 100000);
        CLOB tempClob = null;
        OraclePreparedStatement rgVqtResultsCacheIdStmt = null;
        OraclePreparedStatement stmt = null;
        try {
            // The XML goes through a session-scoped temporary CLOB because it can be too large for
            // a string bind. The writer and the CLOB are closed before the CLOB is bound. The
            // finally block closes the statements and frees it on every path, including a failed
            // insert.
            tempClob = CLOB.createTemporary(conn, true, CLOB.DURATION_SESSION);
            tempClob.open(CLOB.MODE_READWRITE);
            Writer tempClobWriter = tempClob.setCharacterStream(1);
            tempClobWriter.write(convertXMLToString(entityTable.createDocument(true)));
            tempClobWriter.flush();
            tempClobWriter.close();
            tempClob.close();
            // -1 marks that the sequence query returned no row; the check below turns that into an
            // SQLException.
            int rgVqtResultsCacheId = -1;
            rgVqtResultsCacheIdStmt = (OraclePreparedStatement) conn.prepareStatement(RG_VQT_RESULTS_CACHE_ID_SQL);
            // The result set is closed explicitly; the finally block closes only the statements
            // and the CLOB.
            ResultSet rset = rgVqtResultsCacheIdStmt.executeQuery();
            if (rset.next()) {
                rgVqtResultsCacheId = rset.getInt(1);
            }
            rset.close();
            if (rgVqtResultsCacheId == -1) {
                throw new SQLException("Unable to get Result Cache ID");
            }
            stmt = (OraclePreparedStatement) conn.prepareStatement(INSERTINTO_RG_VQT_RESULTS_CACHE_SQL);
            stmt.setIntAtName("rg_vqt_results_cache_id", rgVqtResultsCacheId);
            // The temporary CLOB is bound as an object, so the driver passes the LOB itself rather
            // than a string.
            stmt.setObjectAtName("entitytable_xml", tempClob);
            stmt.setIntAtName(QUERY_RUN_ID_SUBVAR, getVqtResults().getQueryRunID());
            // A row count other than one returns -1 instead of throwing. The finally block still
            // frees the CLOB.
            if (stmt.executeUpdate() != 1) {
                return -1;
            }
            return rgVqtResultsCacheId;
        } finally {
            close(rgVqtResultsCacheIdStmt);
            close(stmt);
            if (tempClob != null) {
                tempClob.freeTemporary();
            }
        }
    }

    /**
     * A maxEntities of zero or less selects the constructor without a cap argument. For example, 0
     * gives new EntityTableProxy(type), while 10000 gives new EntityTableProxy(type, 10000).
     */
    private EntityTableProxy beginEntityTableBuild(Connection conn, int maxEntities) throws SQLException {
        if (maxEntities <= 0) {
            return new EntityTableProxy(getVqtResults().getEntityTableType());
        } else {
            return new EntityTableProxy(getVqtResults().getEntityTableType(), maxEntities);
        }
    }

    /**
     * Order matters because cell positions follow column order. setupTable adds the fixed entity
     * group first, then this method adds one group per included parent column. parentPivot fills
     * rows in that same order, subtables are transposed into placeholder cells, per-type lookups
     * then adjust the leading cells, and result counts are copied last.
     */
    private EntityTableProxy createEntityTableProxyFromQuery(Connection conn, int maxRows) throws Exception {

        EntityTableProxy entityTable = beginEntityTableBuild(conn, maxRows);
        //------------------------------------------
        //Create table and setup columns (not row data)
        //------------------------------------------
        setupTable(entityTable);
        //------------------------------------------
        //Find all columns in query output
        //------------------------------------------
        List<VQTColumn> parentColumns = getParentColumns(conn, new ArrayList<VQTColumn>());
        //------------------------------------------
        //Add parent columns and create server side pivot for parent row data
        //------------------------------------------
        for (VQTColumn parentColumn : parentColumns) {
            if (parentColumn.getIncludeColumnInTable()) {

                ColumnGroup columnGroup = new ColumnGroup(parentColumn.getName());
                List<VQTColumn> subtableColumns = null;
                // parentPivot repeats this test per row when it adds cells. Both places must make
                // the same choice, or the cells will not line up with these columns.
                if (parentColumn.hasSubtable()) {
                    subtableColumns = parentColumn.getSubtableColumns(conn);
                }
                // A parent flagged with a subtable that has no subtable columns falls back to one
                // plain column, like a parent without a subtable.
                if (subtableColumns != null && subtableColumns.size() > 0) {
                    for (VQTColumn subtableColumn : subtableColumns) {
                        Column column = subtableColumn.createColumnForVQTResult();
                        columnGroup.addColumn(column);
                        // Links the VQTColumn to its table column. transposeSubtable finds the
                        // cell index through this column's data index.
                        subtableColumn.setEntityTableColumn(column);
                    }
                } else {

                    Column column = parentColumn.createColumnForVQTResult();
                    columnGroup.addColumn(column);
                    parentColumn.setEntityTableColumn(column);
                }

                entityTable.addColumnGroup(columnGroup);

            }
        }

        // Receives all parent columns, shown or not, so the pivot selects every column even when
        // it adds no cell for it.
        parentPivot(conn, parentColumns, entityTable);

        //------------------------------------------
        //Add subtable columns and create server side transposed pivot for data
        //------------------------------------------
        for (VQTColumn parentColumn : parentColumns) {
            // Runs after every row exists, because the transposition writes into placeholder cells
            // that parentPivot created. It also runs before the per-type lookups below, so each
            // row's entity ID is still the pivot key that SUBTABLE_TRANSPOSE_SQL binds. There is
            // one query per row and subtable parent; for example, 1000 rows and 2 subtable parents
            // issue 2000 queries.
            if (parentColumn.getIncludeColumnInTable() && parentColumn.hasSubtable()) {
                //get subtable data
                for (DataRow row : entityTable.getDataRows()) {
                    transposeSubtable(conn, parentColumn, row, entityTable);
                }
            }
        }
        //------------------------------------------
        //Fill in additional data where entity IDs are defined
        //------------------------------------------
        for (DataRow row : entityTable.getDataRows()) {
            // Declared per row so the finally block closes each row's statement and result set.
            // For types with no lookup, close receives the initial nulls.
            OraclePreparedStatement stmt = null;
            ResultSet rset = null;
            try {
                // Runs one lookup per row for the types that need one. It overwrites the entity
                // ID, the description or leading cells 0 and 1, which createDataRowFromVQT created
                // for each type.
                switch (getVqtResults().getEntityTableType()) {
                    case ASSAYS:
                        break;

                    case PELBETOR_GENES:
                        break;

                    // Replaces the substance ID with root#lot, for example root "12" and lot "3"
                    // give "12#3", and writes it to both leading cells. If several rows come back,
                    // the last one wins.
                    case SUBSTANCES:
                        stmt = (OraclePreparedStatement) conn.prepareStatement(ROOTLOTFROMSUBSTANCE_SQL);
                        stmt.setStringAtName("substance_id", row.getEntityID());
                        rset = stmt.executeQuery();
                        while (rset.next()) {
                            String root = rset.getString("ROOT_NUMBER"); //NOI18N
                            String lot = rset.getString("LOT_NUMBER"); //NOI18N
                            String rootLot = root + "#" + lot; //NOI18N
                            row.setEntityID(rootLot);
                            row.getDataCell(0).setValue(rootLot); //<--- Need to remove 0 index dependency!!!
                            row.getDataCell(1).setValue(rootLot); //remove hardcoded 1 dependency
                        }
                        break;

                    // The entity ID becomes the login. Cell 0 becomes "Last, First", and the
                    // familiar name is added in parentheses only when both names exist and differ;
                    // for example, first "A", familiar "B" and last "C" give "C, A (B)".
                    case PEOPLE:
                        stmt = (OraclePreparedStatement) conn.prepareStatement(LOGINFROMPERSONID_SQL);
                        stmt.setStringAtName("person_id", row.getEntityID());
                        rset = stmt.executeQuery();
                        while (rset.next()) {
                            String login = rset.getString("PELBETOR_LOGIN"); //NOI18N
                            String first = rset.getString("FIRST"); //NOI18N
                            String familiar = rset.getString("FAMILIAR"); //NOI18N
                            String last = rset.getString("LAST"); //NOI18N
                            String pelbetorStaffID = rset.getString("PELBETOR_STAFF_ID"); //NOI18N
                            if (first != null && familiar != null && !first.equals(familiar)) {
                                first = first + " (" + familiar + ")";
                            }
                            row.setEntityID(login);
                            row.getDataCell(0).setValue(last + ", " + first); //NOI18N
                        }
                        break;

                    // The project's name and description replace the two ID cells from
                    // createDataRowFromVQT. The entity ID stays the project ID.
                    case PROJECTS:
                        stmt = (OraclePreparedStatement) conn.prepareStatement(PROJECTNAMEFROMPROJECTID_SQL);
                        stmt.setStringAtName("project_id", row.getEntityID());
                        rset = stmt.executeQuery();
                        while (rset.next()) {
                            String projectName = rset.getString("PROJECT_NAME"); //NOI18N
                            String projectDesc = rset.getString("PROJECT_DESCRIPTION"); //NOI18N
                            row.getDataCell(0).setValue(projectName);
                            row.getDataCell(1).setValue(projectDesc);
                            row.setEntityDescription(projectDesc);
                        }
                        break;
                    // The entity ID is reset to DATA_SET_ID, the blank leading cell gets
                    // FULL_NAME, and the row description comes from the collection description.
                    case OMICS_DATASETS:
                        stmt = (OraclePreparedStatement) conn.prepareStatement(OMICS_DATA_SET_COLLECTION_ID_SQL);
                        stmt.setStringAtName("data_set_id", row.getEntityID());
                        rset = stmt.executeQuery();
                        while (rset.next()) {
                            String dataSetID = rset.getString("DATA_SET_ID"); //NOI18N
                            String datasetDesc = rset.getString("COLLECTION_DESC"); //NOI18N
                            String collection_xref_id = rset.getString("COLLECTION_XREF_ID"); //NOI18N
                            String collection_name = rset.getString("COLLECTION_NAME"); //NOI18N
                            String datasetName = rset.getString("FULL_NAME"); //NOI18N
                            row.setEntityID(dataSetID);
                            row.getDataCell(0).setValue(datasetName);
                            row.setEntityDescription(datasetDesc);
                        }
                        break;
                    // Cell 0 gets the raw ID before the query, so it shows the ID even without a
                    // match. On a match, cell 1 gets the name, which the SQL already falls back to
                    // the ID. Only the first row is read.
                    case LMR_PROTEIN_LOTS:
                        row.getDataCell(0).setValue(row.getEntityID());
                        stmt = (OraclePreparedStatement) conn.prepareStatement(LMR_PROTEIN_NAME_SQL);
                        stmt.setStringAtName("lmr_id", row.getEntityID());
                        rset = stmt.executeQuery();
                        if (rset.next()) {
                            row.getDataCell(1).setValue(rset.getString("NAME"));
                            row.setEntityDescription(rset.getString("DESCRIPTION"));
                        }
                        break;
                    // Same pattern as protein lots, using the expression system query.
                    case LMR_EXPRESSION_SYSTEMS:
                        row.getDataCell(0).setValue(row.getEntityID());
                        stmt = (OraclePreparedStatement) conn.prepareStatement(LMR_EXPR_SYS_NAME_SQL);
                        stmt.setStringAtName("lmr_id", row.getEntityID());
                        rset = stmt.executeQuery();
                        if (rset.next()) {
                            row.getDataCell(1).setValue(rset.getString("NAME"));
                            row.setEntityDescription(rset.getString("DESCRIPTION"));
                        }
                        break;
                    // Only the description changes. Both leading cells keep the pivot values that
                    // createDataRowFromVQT put there.
                    case LMR_HARVESTS:
                        stmt = (OraclePreparedStatement) conn.prepareStatement(LMR_HARVEST_NAME_SQL);
                        stmt.setStringAtName("lmr_id", row.getEntityID());
                        rset = stmt.executeQuery();
                        if (rset.next()) {
                            row.setEntityDescription(rset.getString("DESCRIPTION"));
                        }
                        break;
                    // Same pattern as protein lots, using the construct query.
                    case LMR_CONSTRUCTS:
                        row.getDataCell(0).setValue(row.getEntityID());
                        stmt = (OraclePreparedStatement) conn.prepareStatement(LMR_CONSTRUCT_NAME_SQL);
                        stmt.setStringAtName("lmr_id", row.getEntityID());
                        rset = stmt.executeQuery();
                        if (rset.next()) {
                            row.getDataCell(1).setValue(rset.getString("NAME"));
                            row.setEntityDescription(rset.getString("DESCRIPTION"));
                        }
                        break;
                    // Cell 0 gets the raw ID first, so an unmatched row still shows its key. On a
                    // match, the first row's name and description replace both cells, and the
                    // entity ID becomes the DRUID, so later users of the row see the DRUID rather
                    // than the original key.
                    case LARGE_MOLECULES:
                        row.getDataCell(0).setValue(row.getEntityID());
                        stmt = (OraclePreparedStatement) conn.prepareStatement(LARGEMOLECULE_SQL);
                        stmt.setStringAtName("entity_id", row.getEntityID());
                        rset = stmt.executeQuery();
                        if (rset.next()) {
                            row.getDataCell(0).setValue(rset.getString("NAME"));
                            row.getDataCell(1).setValue(rset.getString("DESCRIPTION"));
                            row.setEntityID(rset.getString("DRUID"));
                            row.setEntityLabel(rset.getString("NAME"));
                            row.setEntityDescription(rset.getString("DESCRIPTION"));
                        }
                        break;
                    // Same as LARGE_MOLECULES, but keyed by lot through LARGEMOLECULELOT_SQL, so
                    // the name is the lot name.
                    case MODIFIED_LARGE_MOLECULES:
                        row.getDataCell(0).setValue(row.getEntityID());
                        stmt = (OraclePreparedStatement) conn.prepareStatement(LARGEMOLECULELOT_SQL);
                        stmt.setStringAtName("lot_id", row.getEntityID());
                        rset = stmt.executeQuery();
                        if (rset.next()) {
                            row.getDataCell(0).setValue(rset.getString("NAME"));
                            row.getDataCell(1).setValue(rset.getString("DESCRIPTION"));
                            row.setEntityID(rset.getString("DRUID"));
                            row.setEntityLabel(rset.getString("NAME"));
                            row.setEntityDescription(rset.getString("DESCRIPTION"));
                        }
                        break;
                    // These types run no lookup and keep the cells set from the pivot.
                    case LMR_SEQUENCE_SETS:
                        break;
                    case LMR_RECOMBINANT_SEQUENCES:
                        break;
                    case LMR_REQUESTS:
                        break;
                }

            } finally {
                close(rset);
                close(stmt);
            }
        }

        // Copies the counts that VQTColumn collected during the pivot onto the table columns. The
        // null check skips parents that were given no Column in the column loop, such as parents
        // whose columns are subtable columns.
        for (VQTColumn parentColumn : parentColumns) {
            if (parentColumn.getIncludeColumnInTable() && parentColumn.getEntityTableColumn() != null) {
                parentColumn.getEntityTableColumn().setResultCount(parentColumn.getResultCount());
            }
        }

        return entityTable;
    }

    /**
     * Returns the run's entity keys as strings in fetch order, or an empty list when the run has
     * none.
     */
    private List<String> getEntityKeys(Connection conn) throws SQLException {
        List<String> entityKeys = new ArrayList<String>();
        OraclePreparedStatement stmt = null;
        try {
            stmt = (OraclePreparedStatement) conn.prepareStatement(ENTITY_KEYS_SQL);
            stmt.setIntAtName(QUERY_RUN_ID_SUBVAR, getVqtResults().getQueryRunID());
            ResultSet rset = stmt.executeQuery();
            while (rset.next()) {
                entityKeys.add(rset.getString(1));
            }
        } finally {
            close(stmt);
        }
        return entityKeys;
    }

    /**
     * Appends to the caller's list and returns that same list. Order follows DISPLAY_ORDER, which
     * sets the order of column groups and cells.
     */
    private List<VQTColumn> getParentColumns(Connection conn, List<VQTColumn> results) throws SQLException {

        OraclePreparedStatement stmt = null;
        try {
            stmt = (OraclePreparedStatement) conn.prepareStatement(PARENT_COLUMNNAMES_SQL);
            stmt.setIntAtName(QUERY_RUN_ID_SUBVAR, getVqtResults().getQueryRunID());
            ResultSet rset = stmt.executeQuery();
            while (rset.next()) {
                String column = rset.getString("PARENT_COLUMN_NAME"); //NOI18N
                int queryItemID = rset.getInt("QUERY_ITEM_ID");
                int retrievableID = rset.getInt("RETRIEVABLE_ID");
                String retrievableName = rset.getString("RETRIEVABLE_NAME");
                String retrievableTypeName = rset.getString("RETRIEVABLE_TYPENAME");
                String retrievableTypeCode = rset.getString("RETRIEVABLE_TYPECODE");

                results.add(new VQTColumn(conn, this, column, "NO", queryItemID, retrievableID, retrievableTypeName, retrievableTypeCode, getVqtResults().getEntityTableType()));
            }
        } finally {
            close(stmt);
        }
        return results;
    }

    /**
     * Builds the PIVOT IN list with one entry per parent column, then turns each result row into a
     * DataRow whose cells follow parentColumns order. Each literal must equal the SQL's
     * PARENT_COLUMN_NAME, which is display order followed directly by name; for example, order 3
     * and name "X" give '3X' as the column's pivot name. The pivot name is later used to read the
     * value from the result set.
     */
    private void parentPivot(Connection conn, List<VQTColumn> parentColumns, EntityTableProxy entityTable) throws SQLException {
        //------------------------------------------
        //Create parent pivot SQL
        //------------------------------------------        
        StringBuffer pivotColumns = new StringBuffer();
        for (VQTColumn parentColumn : parentColumns) {
            if (pivotColumns.length() > 0) {
                pivotColumns.append(",");
            }
            // toSQLStringLiteral keeps a name containing an apostrophe inside one literal. The
            // alias from getPivotColumnName goes in unquoted.
            pivotColumns.append(toSQLStringLiteral("" + parentColumn.getDisplayOrder() + parentColumn.getName()) + " as " + parentColumn.getPivotColumnName());
        }
        // String.replace swaps every occurrence of the placeholder, and the StringBuffer is
        // accepted because it is a CharSequence.
        String parentPivotSQL = PARENT_PIVOT_SQL.replace("[[COLUMNS]]", pivotColumns);
        //------------------------------------------
        //Execute parent pivot and populate table data (except subtable data)
        //------------------------------------------
        OraclePreparedStatement parentPivotStmt = null;

        try {
            parentPivotStmt = (OraclePreparedStatement) conn.prepareStatement(parentPivotSQL);
            parentPivotStmt.setIntAtName(QUERY_RUN_ID_SUBVAR, getVqtResults().getQueryRunID());
            ResultSet parentPivotRset = parentPivotStmt.executeQuery();
            //for each row in parent pivot, add to entity table proxy (updating resultCount for each parentColumn when appropriate)
            while (parentPivotRset.next()) {
                // The pivot key serves as both entity ID and label for the new row.
                String entityID = parentPivotRset.getString("ENTITY_KEY");
                //General Query Results                                        
                DataRow dataRow = createDataRowFromVQT(entityID, entityID, parentColumns, entityTable, parentPivotRset);
                // createDataRowFromVQT returns null when entityTable.addDataRow returns null. Such
                // a row gets no cells and is skipped.
                if (dataRow == null) {
                    continue;
                }
                for (VQTColumn parentColumn : parentColumns) {
                    // Hidden parent columns add no cell, matching the column loop that added no
                    // group for them.
                    if (parentColumn.getIncludeColumnInTable()) {
                        List<VQTColumn> subtableColumns = null;
                        if (parentColumn.hasSubtable()) {
                            subtableColumns = parentColumn.getSubtableColumns(conn);
                        }
                        //currently if we have subtable columns they will be transposed later in method transposeSubtable
                        if (subtableColumns != null && subtableColumns.size() > 0) {
                            for (VQTColumn subtableColumn : subtableColumns) {
                                // Placeholders must be the right class, because transposeSubtable
                                // casts multi-row cells to SubtableDataCell. A single-row column
                                // gets a plain DataCell with a null value that is set later.
                                if (subtableColumn.isSingleRow()) {
                                    dataRow.addDataCell(new DataCell(null));
                                } else {
                                    dataRow.addDataCell(new SubtableDataCell());
                                }
                            }
                            // For a subtable parent, the count goes up once per row, whatever the
                            // subtable later holds.
                            parentColumn.incrementResultCount();
                        } else //parentColumns will not be transposed later so they are created here with values defined
                        //This section is where we would insert special handling of each column.
                        {
                            // Reads the value by the pivot alias that parentPivot built into the
                            // IN list.
                            String value = parentPivotRset.getString(parentColumn.getPivotColumnName());
                            switch (parentColumn.getRetrievableType()) {
                                // Crystal structure cells get link objects built from their value.
                                // This branch does not increase the result count.
                                case CRYSTAL_STRUCTURE:
                                    DataCell crystalStructureCell = dataRow.addDataCell(new DataCell(value));
                                    crystalStructureCell.setLinks(createCrystalStructureLinks(conn, value));
                                    break;
                                default:
                                    dataRow.addDataCell(new DataCell(value));
                                    // Only values with non-whitespace text count; for example, "
                                    // " adds a cell but does not raise the count.
                                    if (value != null && value.trim().length() > 0) {
                                        parentColumn.incrementResultCount();
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        } finally {
            close(parentPivotStmt);
        }
    }

    /**
     * Runs one transposition query for one row and one subtable parent. For each returned row, a
     * single-row column overwrites its cell, so the last row's value stays, and any other column
     * appends one entry to its SubtableDataCell. The cell index comes from the column's data
     * index, not from re-counting columns.
     */
    private void transposeSubtable(Connection conn, VQTColumn parentColumn, DataRow dataRow, EntityTableProxy entityTable) throws SQLException {

        //------------------------------------------
        //Create transposition SQL
        //------------------------------------------
        List<VQTColumn> subtableColumns = parentColumn.getSubtableColumns(conn);
        // With no subtable columns, parentPivot added a plain parent cell instead of placeholders,
        // so there is nothing to fill.
        if (subtableColumns.isEmpty()) {
            return;
        }
        StringBuffer pivotColumns = new StringBuffer();
        StringBuffer pivotSelectColumns = new StringBuffer();
        for (VQTColumn subtableColumn : subtableColumns) {
            if (pivotColumns.length() > 0) {
                pivotColumns.append(",");
            }
            if (pivotSelectColumns.length() > 0) {
                pivotSelectColumns.append(",");
            }
            // The aliases are quoted in both the SELECT list and the IN list. Quoted identifiers
            // keep their exact case, so the two must match. The IN literal is the bare child name,
            // without a display order, because it is compared with CHILD_QR.NAME.
            pivotSelectColumns.append("\"" + subtableColumn.getPivotColumnName() + "\"");
            pivotColumns.append(toSQLStringLiteral(subtableColumn.getName()) + " as \"" + subtableColumn.getPivotColumnName() + "\"");
        }
        // Both placeholders are replaced before prepare; leaving either in place would leave
        // bracketed text in the SQL.
        String transposeSubtableSQL = SUBTABLE_TRANSPOSE_SQL.replace("[[COLUMNS]]", pivotColumns);
        transposeSubtableSQL = transposeSubtableSQL.replace("[[SELECT_COLUMNS]]", pivotSelectColumns);

        //------------------------------------------
        //Execute transposition and populate subtable data
        //------------------------------------------
        OraclePreparedStatement transposeSubtableStmt = (OraclePreparedStatement) conn.prepareStatement(transposeSubtableSQL);
        try {
            transposeSubtableStmt.setIntAtName(QUERY_RUN_ID_SUBVAR, getVqtResults().getQueryRunID());
            // Binds the row's current entity ID, which is still the pivot key because the per-type
            // lookups run later.
            transposeSubtableStmt.setStringAtName(ENTITY_KEY_SUBVAR, dataRow.getEntityID());
            // The SQL keeps only the parent whose 'C$' joined with its display order equals this
            // name.
            transposeSubtableStmt.setStringAtName(PARENT_COLUMN_NAME_SUBVAR, parentColumn.getPivotColumnName());
            ResultSet transposeSubtableRset = transposeSubtableStmt.executeQuery();

            //for each row in subtable, add to entity table proxy (updating resultCount for each subtableColumn when appropriate)
            while (transposeSubtableRset.next()) {
                transposeSubtableRset.getString("ENTITY_KEY");
                for (int i = 0; i < subtableColumns.size(); i++) {
                    VQTColumn subtableColumn = subtableColumns.get(i);
                    String value = transposeSubtableRset.getString(subtableColumn.getPivotColumnName());
                    int columnIndex = entityTable.getColumnIndex(subtableColumn.getEntityTableColumn().getDataIndex());
                    // A single-row cell is overwritten on each returned row, so with three rows
                    // the third row's value remains.
                    if (subtableColumn.isSingleRow()) {
                        DataCell dataCell = dataRow.getDataCell(columnIndex);
                        dataCell.setValue(value);
                    } else {
                        // The cast relies on parentPivot having created a SubtableDataCell for
                        // every column that is not single-row.
                        SubtableDataCell dataCell = (SubtableDataCell) dataRow.getDataCell(columnIndex);
                        dataCell.addDataRow(new DataCell(value));
                        // Null or blank values are still added as entries, so row positions stay
                        // aligned across subtable columns, but they do not raise the count.
                        if (value != null && value.trim().length() > 0) {
                            subtableColumn.incrementResultCount();
                        }
                    }
                }
            }
        } finally {
            transposeSubtableStmt.close();
        }
    }

    /**
     * Wraps the value in single quotes and doubles any embedded quote, so "it's" becomes 'it''s'.
     * String.valueOf turns null into the text null.
     */
    private static String toSQLStringLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Adds the leading entity cells for one row. For each entity type, the number and order of
     * cells must match the columns setupTable created, or every later cell shifts. For example,
     * COMPOUNDS gets 2 cells, PELBETOR_GENES 3 and OMICS_DATASETS 1. parentPivot passes the entity ID
     * as the label too.
     */
    private DataRow createDataRowFromVQT(String entityID, String entityLabel, List<VQTColumn> parentColumns, EntityTableProxy entityTable, ResultSet parentPivotRset) throws SQLException {
        DataRow dataRow = entityTable.addDataRow(new DataRow(entityID));
        // Logs every entity and the table type, once per pivot row.
        log(entityID + " " + getVqtResults().getEntityTableType());
        if (dataRow == null) {
            return null;
        }
        // Each branch must add exactly as many cells as setupTable created columns for that type.
        // Types that take values from pivot columns read the first column of the given type and
        // fall back to the given default.
        switch (getVqtResults().getEntityTableType()) {
            case COMPOUNDS: {
                dataRow.addDataCell(new DataCell(entityID, EntityTableDataType.INTEGER));
                dataRow.addDataCell(new DataCell(entityID, EntityTableDataType.STRUCTURE));
                break;
            }
            case PELBETOR_GENES:
                // The gene symbol falls back to the entity ID when no column of that type exists
                // or its value is null. Name and species fall back to an empty string.
                addDataCellFromFirstVQTColumnValue(dataRow, parentPivotRset, parentColumns, VQTRetrievableTypes.OFFICIAL_SYMBOL, entityID);
                addDataCellFromFirstVQTColumnValue(dataRow, parentPivotRset, parentColumns, VQTRetrievableTypes.OFFICIAL_NAME, "");
                addDataCellFromFirstVQTColumnValue(dataRow, parentPivotRset, parentColumns, VQTRetrievableTypes.GENE_SPECIES, "");
                break;
            case LMR_CONSTRUCTS: {
                dataRow.addDataCell(new DataCell(entityID, EntityTableDataType.TEXT));                                
                addDataCellFromFirstVQTColumnValue(dataRow, parentPivotRset, parentColumns, VQTRetrievableTypes.LMR_CONSTRUCT_NAME, "");
                break;
            }
            case LMR_EXPRESSION_SYSTEMS: {
                dataRow.addDataCell(new DataCell(entityID, EntityTableDataType.TEXT));                
                addDataCellFromFirstVQTColumnValue(dataRow, parentPivotRset, parentColumns, VQTRetrievableTypes.EXPRESSION_SYSTEM_NAME, "");
                break;
            }
            case LMR_HARVESTS: {
                // The harvest ID column falls back to the entity ID and the protein name to an
                // empty string. No raw ID cell is added for this type.
                addDataCellFromFirstVQTColumnValue(dataRow, parentPivotRset, parentColumns, VQTRetrievableTypes.LMR_HARVEST_ID, entityID);
                addDataCellFromFirstVQTColumnValue(dataRow, parentPivotRset, parentColumns, VQTRetrievableTypes.PROTEIN_NAME, "");
                break;
            }
            case LMR_PROTEIN_LOTS: {                                                
                dataRow.addDataCell(new DataCell(entityID, EntityTableDataType.TEXT));
                addDataCellFromFirstVQTColumnValue(dataRow, parentPivotRset, parentColumns, VQTRetrievableTypes.PROTEIN_NAME, "");
                break;
            }
            case LMR_SEQUENCE_SETS: {
                dataRow.addDataCell(new DataCell(entityID, EntityTableDataType.TEXT));
                addDataCellFromFirstVQTColumnValue(dataRow, parentPivotRset, parentColumns, VQTRetrievableTypes.PROTEIN_NAME, "");
                break;
            }
            case LMR_RECOMBINANT_SEQUENCES: {
                dataRow.addDataCell(new DataCell(entityID, EntityTableDataType.TEXT));
                addDataCellFromFirstVQTColumnValue(dataRow, parentPivotRset, parentColumns, VQTRetrievableTypes.LMR_SEQUENCE_NAME, "");
                break;
            }
            case LMR_REQUESTS: {
                dataRow.addDataCell(new DataCell(entityID, EntityTableDataType.TEXT));
                addDataCellFromFirstVQTColumnValue(dataRow, parentPivotRset, parentColumns, VQTRetrievableTypes.REQUEST_TITLE, "");                
                break;
            }
            case PEOPLE: {
                // Only the label is added here; the PEOPLE lookup later replaces it with the
                // formatted name.
                dataRow.addDataCell(new DataCell(entityLabel));
                break;
            }
            case PROJECTS: {
                dataRow.addDataCell(new DataCell(entityID, EntityTableDataType.TEXT));
                dataRow.addDataCell(new DataCell(entityID, EntityTableDataType.TEXT));
                break;
            }
            case SMR_MOLECULES: {
                dataRow.addDataCell(new DataCell(entityID, EntityTableDataType.INTEGER));
                dataRow.addDataCell(new DataCell(entityID, EntityTableDataType.STRUCTURE));
                break;
            }
            case SUBSTANCES: {
                dataRow.addDataCell(new DataCell(entityID, EntityTableDataType.TEXT));
                dataRow.addDataCell(new DataCell(entityID, EntityTableDataType.STRUCTURE));                
                break;
            }
            case OMICS_DATASETS: {
                // Starts blank; the OMICS_DATASETS lookup fills it with the data set's full name.
                dataRow.addDataCell(new DataCell("", EntityTableDataType.TEXT));
                break;
            }
            default:
                // Types not listed get the ID and the label, matching the two-column General group
                // from setupTable.
                dataRow.addDataCell(new DataCell(entityID));
                dataRow.addDataCell(new DataCell(entityLabel));
                break;
        }
        return dataRow;
    }

    /**
     * Returns the first column of the given type in list order, which is display order, or null
     * when none matches.
     */
    private VQTColumn getFirstVQTColumn(List<VQTColumn> columns, VQTRetrievableTypes type) {
        for (VQTColumn column : columns) {                
            if (type.equals(column.getType())) {
                return column;
            }
        }
        return null;
    }

    /**
     * Returns defaultValue in three cases: no column of the type exists, reading the pivot alias
     * throws (the exception is logged), or the value is SQL null. For example, with no
     * OFFICIAL_NAME column the value is "".
     */
    private String getFirstVQTColumnValue(ResultSet rset, List<VQTColumn> columns, VQTRetrievableTypes type, String defaultValue) {
        String value = null;
        VQTColumn vqtColumn = getFirstVQTColumn(columns, type);        
        if (vqtColumn != null) {
            try {
                value = rset.getString(vqtColumn.getPivotColumnName());                
            } catch (SQLException ex) {
                Logger.getLogger(VQTLoaderProc.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return value == null ? defaultValue : value;
    }
    
    /**
     * Always builds a TEXT cell, whatever the type of the source column.
     */
    private DataCell createDataCellFromFirstVQTColumnValue(ResultSet rset, List<VQTColumn> columns, VQTRetrievableTypes type, String defaultValue) {        
        String value = getFirstVQTColumnValue(rset, columns, type, defaultValue);
        return new DataCell(value, EntityTableDataType.TEXT);
    }
    
    /**
     * Appends the new cell to the row and returns it.
     */
    private DataCell addDataCellFromFirstVQTColumnValue(DataRow row, ResultSet rset, List<VQTColumn> columns, VQTRetrievableTypes type, String defaultValue) {
        DataCell dataCell = createDataCellFromFirstVQTColumnValue(rset, columns, type, defaultValue);
        row.addDataCell(dataCell);
        return dataCell;
    }

    /**
     * Returns the structure's title, or the ID itself when no row matches. A matched row with a
     * null TITLE returns null.
     */
    private String getPSiloTitle(Connection conn, String psiloID) throws SQLException {
        OraclePreparedStatement stmt = null;
        try {
            stmt = (OraclePreparedStatement) conn.prepareStatement(PSILO_TITLE_SQL);
            stmt.setStringAtName("id", psiloID); //NOI18N
            ResultSet rset = stmt.executeQuery();
            if (!rset.next()) {
                return psiloID;
            }
            return rset.getString(1); //NOI18N 
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }
    
    /**
     * Adds the fixed leading column group for the run's entity type. It must run before the query
     * columns are added so that these columns come first. Each branch's column count must match
     * the cells createDataRowFromVQT adds for the same type.
     */
    private void setupTable(EntityTableProxy entityTable) {
        ColumnGroup columnGroup;
        switch (getVqtResults().getEntityTableType()) {
            case COMPOUNDS:
            case SUBSTANCES: {
                // Converts 150 points with points2Pixels. The result sets both the structure
                // column width and the table row height.
                Double pixels = points2Pixels(150, false);
                // This branch serves both types, so the group title and the drill-down key depend
                // on which of the two it is.
                ColumnGroup compoundColumnGroup = new ColumnGroup(getVqtResults().getEntityTableType().equals(EntityListCategory.COMPOUNDS) ? "Compound" : "Substance");
                compoundColumnGroup.setIsEntityIDDataIndex(true);
                Column entityColumn = new Column("ID", EntityTableDataType.INTEGER, null, 75);
                Column structureColumn = new Column("Structure", EntityTableDataType.STRUCTURE, pixels.intValue());
                compoundColumnGroup.addColumn(entityColumn);
                compoundColumnGroup.addColumn(structureColumn);
                if (getVqtResults().getEntityTableType().equals(EntityListCategory.COMPOUNDS)) {
                    // Drill-down keys are set only when the config has the key; both the ID and
                    // structure columns get the same service key.
                    if (getConfig().has(COMPOUNDS_DD_SERVICEKEY_KEY)) {
                        entityColumn.setDrillDownServiceKey(getConfig().optString(COMPOUNDS_DD_SERVICEKEY_KEY));
                        structureColumn.setDrillDownServiceKey(getConfig().optString(COMPOUNDS_DD_SERVICEKEY_KEY));
                    }
                } else {
                    if (getConfig().has(SUBSTANCES_DD_SERVICEKEY_KEY)) {
                        entityColumn.setDrillDownServiceKey(getConfig().optString(SUBSTANCES_DD_SERVICEKEY_KEY));
                        structureColumn.setDrillDownServiceKey(getConfig().optString(SUBSTANCES_DD_SERVICEKEY_KEY));
                    }
                }                
                entityTable.setRowHeightPixels(pixels.intValue());
                columnGroup = compoundColumnGroup;
                break;
            }
            case PELBETOR_GENES: {
                columnGroup = new ColumnGroup("Gene");
                columnGroup.setIsEntityIDDataIndex(true);
                columnGroup.addColumn(new Column("Symbol"));
                columnGroup.addColumn(new Column("Name"));
                columnGroup.addColumn(new Column("Species"));
                break;
            }            
            case LARGE_MOLECULES: {
                columnGroup = new ColumnGroup("Large Molecules");                
                columnGroup.setIsEntityIDDataIndex(true);
                columnGroup.addColumn(new Column("BioReg ID"));
                columnGroup.addColumn(new Column("Description", 200));
                break;
            }
            case LMR_CONSTRUCTS: {
                columnGroup = new ColumnGroup("LMR Constructs");                
                columnGroup.setIsEntityIDDataIndex(true);
                columnGroup.addColumn(new Column("Construct ID"));
                columnGroup.addColumn(new Column("Construct Name", 200));
                break;
            }                                
            case LMR_EXPRESSION_SYSTEMS: {
                columnGroup = new ColumnGroup("Expression Systems");                
                columnGroup.setIsEntityIDDataIndex(true);
                columnGroup.addColumn(new Column("Expression System ID"));
                columnGroup.addColumn(new Column("Expression System Name", 200));
                break;
            }
            case LMR_HARVESTS: {
                columnGroup = new ColumnGroup("LMR Harvests");
                columnGroup.setIsEntityIDDataIndex(true);
                columnGroup.addColumn(new Column("Harvest ID"));
                columnGroup.addColumn(new Column("Protein Name", 200));
                break;
            }            
            case LMR_PROTEIN_LOTS: {
                columnGroup = new ColumnGroup("Protein Lots");
                columnGroup.setIsEntityIDDataIndex(true);
                columnGroup.addColumn(new Column("LMR ID"));
                columnGroup.addColumn(new Column("Protein Name", 200));                
                break;
            }
            case MODIFIED_LARGE_MOLECULES: {
                columnGroup = new ColumnGroup("Large Molecule Lots");                
                columnGroup.setIsEntityIDDataIndex(true);
                columnGroup.addColumn(new Column("BioReg ID"));
                columnGroup.addColumn(new Column("Description", 200));
                break;
            }
            case LMR_SEQUENCE_SETS: {
                columnGroup = new ColumnGroup("LMR Sequence Sets");                
                columnGroup.setIsEntityIDDataIndex(true);
                columnGroup.addColumn(new Column("Sequence Set ID"));
                columnGroup.addColumn(new Column("Protein Name", 200));
                break;
            }    
            case LMR_RECOMBINANT_SEQUENCES: {
                columnGroup = new ColumnGroup("LMR Recombinant Sequences");                
                columnGroup.setIsEntityIDDataIndex(true);
                columnGroup.addColumn(new Column("Sequence ID"));
                columnGroup.addColumn(new Column("Sequence Name", 200));
                break;
            }                
            case LMR_REQUESTS: {
                columnGroup = new ColumnGroup("LMR Requests");                
                columnGroup.setIsEntityIDDataIndex(true);
                columnGroup.addColumn(new Column("Request ID"));
                columnGroup.addColumn(new Column("Request Title", 200));
                break;
            }                            
            // A single column, matching the single blank cell that createDataRowFromVQT adds for
            // this type.
            case OMICS_DATASETS:
                columnGroup = new ColumnGroup("Omics Data Sets");                
                columnGroup.setIsEntityIDDataIndex(true);
                columnGroup.addColumn(new Column("Data Set Name"));
                break;                            
            // A single Name column, matching the one label cell added per row.
            case PEOPLE: {
                ColumnGroup peopleColumnGroup = new ColumnGroup("Person");                
                peopleColumnGroup.setIsEntityIDDataIndex(true);
                Column column = new Column("Name");
                peopleColumnGroup.addColumn(column);
                columnGroup = peopleColumnGroup;
                break;
            }
            case PROJECTS: {
                ColumnGroup projectColumnGroup = new ColumnGroup("Project");
                projectColumnGroup.setIsEntityIDDataIndex(true);
                projectColumnGroup.addColumn(new Column("Name"));
                projectColumnGroup.addColumn(new Column("Description"));
                columnGroup = projectColumnGroup;
                break;
            }
            // Same layout as compounds, with no drill-down keys.
            case SMR_MOLECULES: {
                Double pixels = points2Pixels(150, false);
                ColumnGroup smrMoleculeColumnGroup = new ColumnGroup("Molecule");
                smrMoleculeColumnGroup.setIsEntityIDDataIndex(true);
                Column entityColumn = new Column("ID", EntityTableDataType.INTEGER, null, 75);
                Column structureColumn = new Column("Structure", EntityTableDataType.STRUCTURE, pixels.intValue());
                smrMoleculeColumnGroup.addColumn(entityColumn);
                smrMoleculeColumnGroup.addColumn(structureColumn);
                entityTable.setRowHeightPixels(pixels.intValue());
                columnGroup = smrMoleculeColumnGroup;
                break;
            }
            // These types share the default two-column General group.
            case NOTEBOOKS:
            case DATES:
            case ASSAYS:
            case LOGICAL_ASSAYS:
            case ASSAY_TYPES:
            case PLATES:
            case GENES:            
            case EXPERIMENTS:
            case STUDIES:
            case WATSON_STUDIES:
            case GALILEO_STUDIES:
            case CELL_CULTURE_RUNS:
            default: {
                ColumnGroup generalColumnGroup = new ColumnGroup("General");
                generalColumnGroup.setIsEntityIDDataIndex(true);
                generalColumnGroup.addColumn(new Column("Name"));
                generalColumnGroup.addColumn(new Column("Description"));
                columnGroup = generalColumnGroup;
                break;
            }
        }
        entityTable.addColumnGroup(columnGroup);
    }

    /**
     * The value is a comma-separated list of IDs, and each becomes one link with a title looked up
     * by ID. Each ID is trimmed, so "A1, B2" yields "A1" and "B2". A null value gives an empty array.
     */
    private JSONArray createCrystalStructureLinks(Connection conn, String value) throws SQLException {
        JSONArray jCrystalStructureLinks = new JSONArray();
        // Entities without a crystal structure have no pivot value
        if (value == null) {
            return jCrystalStructureLinks;
        }
        // Splits on commas together with any whitespace around them, and trim removes whitespace
        // at the ends.
        String psiloIDs[] = value.trim().split("\\s*,\\s*");
        for (String psiloID : psiloIDs) {
            // Each ID costs one title query. The link object is added to the array before its
            // fields are set, and a JSONException from put is ignored.
            try {
                JSONObject jCrystalStructureLink = new JSONObject();
                jCrystalStructureLinks.put(jCrystalStructureLink);
                jCrystalStructureLink.put("linkout_tokens", psiloID);
                jCrystalStructureLink.put("value", getPSiloTitle(conn, psiloID));
            } catch (JSONException ex) {
            }
        }
        return jCrystalStructureLinks;
    }

    /**
     * Creates one VisualizationResults per row of VIZ_PARENT_SQL, in display order, each with the
     * current run ID. BY_ENTITY counts as true only when it equals "Y", ignoring case.
     */
    private VisualizationResultsProxy createVisualizationResultsProxyFromQuery(Connection conn) throws SQLException {
        VisualizationResultsProxy visualizationResultsProxy = new VisualizationResultsProxy();
        OraclePreparedStatement stmt = null;
        try {
            stmt = (OraclePreparedStatement) conn.prepareStatement(VIZ_PARENT_SQL);
            stmt.setIntAtName(QUERY_RUN_ID_SUBVAR, getVqtResults().getQueryRunID());
            ResultSet rset = stmt.executeQuery();
            while (rset.next()) {
                int visualizationID = rset.getInt("VISUALIZATION_ID");
                String visualizationName = rset.getString("VISUALIZATION_NAME");
                int queryItemID = rset.getInt("QUERY_ITEM_ID");
                boolean byEntity = rset.getString("BY_ENTITY").equalsIgnoreCase("Y");
                String spotfireWebPlayerURL = rset.getString("SPOTFIRE_WEBPLAYER_URL");
                String spotfireDXPURL = rset.getString("SPOTFIRE_DXP_URL");
                VisualizationResults visualizationResults = new VisualizationResults(visualizationID, getVqtResults().getQueryRunID(), queryItemID, visualizationName, byEntity, spotfireWebPlayerURL, spotfireDXPURL);
                visualizationResultsProxy.addVizResults(visualizationResults);
            }
            close(rset);
        } finally {
            close(stmt);
        }
        return visualizationResultsProxy;
    }

    /**
     * Returns null when the no-argument constructor was used.
     */
    public VQTResultsProxy getVqtResults() {
        return vqtResults;
    }

    /**
     * setupTable reads the drill-down service keys through this accessor.
     */
    public JSONObject getConfig() {
        return config;
    }
}
