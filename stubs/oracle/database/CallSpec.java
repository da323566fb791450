package oracle.database;

import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.sql.rowset.serial.SerialClob;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.BLOB;
import pelbetor.ri.vqtproc.VQTLoaderProc;

/**
 * Stand-in for the PL/SQL call spec through which the Oracle database calls the stored procedure.
 * Usage: CallSpec &lt;data file&gt; &lt;queryRunID&gt; [configuration JSON] [--cache]
 * <p>
 * It loads the data file into the database stand-in, then calls runLoader and prints the BLOB's
 * text, or with --cache calls runLoader2ResultCache and prints the returned ID and the XML stored
 * in RG.RG_VQT_RESULTS_CACHE.
 */
public class CallSpec {

    public static void main(String[] args) throws Throwable {
        if (args.length < 2) {
            System.err.println("Usage: CallSpec <data file> <queryRunID> [configuration JSON] [--cache]");
            System.exit(2);
        }
        DefaultConnectionDriver.load(args[0]);
        int queryRunID = Integer.parseInt(args[1]);
        String json = args.length > 2 && !args[2].equals("--cache") ? args[2] : "";
        Clob configuration = new SerialClob(json.toCharArray());
        if (Arrays.asList(args).contains("--cache")) {
            int id = VQTLoaderProc.runLoader2ResultCache(queryRunID, configuration);
            System.out.println("RG_VQT_RESULTS_CACHE_ID: " + id);
            OraclePreparedStatement stmt = (OraclePreparedStatement) DriverManager.getConnection(DefaultConnectionDriver.URL)
                    .prepareStatement("SELECT RESULT_XML FROM RG.RG_VQT_RESULTS_CACHE WHERE RG_VQT_RESULTS_CACHE_ID = :rg_vqt_results_cache_id AND QUERY_RESULT_ID = :query_run_id");
            stmt.setIntAtName("rg_vqt_results_cache_id", id);
            stmt.setIntAtName("query_run_id", queryRunID);
            ResultSet rset = stmt.executeQuery();
            while (rset.next()) {
                System.out.println(rset.getString(1));
            }
        } else {
            BLOB blob = VQTLoaderProc.runLoader(queryRunID, configuration);
            System.out.println(new String(blob.getBytes(1, (int) blob.length()), StandardCharsets.UTF_8));
        }
    }
}
