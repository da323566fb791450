/*
 * Answers the loader's JDBC calls on the default connection by building proxies over static
 * sections that load fills and resets. Each connection hands out statements that collect named
 * binds. Each statement gives either a fresh in-memory result set or a row appended to a section.
 */
package oracle.database;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.jdbc.OraclePreparedStatement;

/**
 * Stand-in for the Oracle database that hosts the stored procedure: it answers the default
 * connection "jdbc:default:connection:" from a plain data file instead of real tables.
 * <p>
 * The file holds sections: a line "[marker]", a header line of column names, then one line a row,
 * fields split by "|", an empty field being NULL; lines starting with "#" are ignored. A statement
 * is answered from the first section whose marker its SQL contains. Lower-case columns are named
 * binds: a row is returned when each equals the value bound under that name. The other columns
 * are the result, position 1 being the first of them. An INSERT appends its bound values, in the
 * order bound, as a row of its section and counts 1. A SELECT of a sequence's nextval answers one
 * row from a counter that starts at 1. Like the database's open cursors, the statements prepared
 * and not yet closed are counted.
 */
public class DefaultConnectionDriver implements Driver {

    public static final String URL = "jdbc:default:connection:";

    private static final List<Section> SECTIONS = new ArrayList<Section>();
    private static int sequence;
    private static int openStatements;

    static {
        try {
            DriverManager.registerDriver(new DefaultConnectionDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static class Section {

        final String marker;
        String[] columns;
        final List<String[]> rows = new ArrayList<String[]>();

        Section(String marker) {
            this.marker = marker;
        }
    }

    /**
     * Makes the data file the database's content, in place of what was loaded before.
     */
    public static void load(String dataFile) throws IOException {
        SECTIONS.clear();
        sequence = 0;
        openStatements = 0;
        Section section = null;
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                section = new Section(line.substring(1, line.length() - 1));
                SECTIONS.add(section);
            } else if (section == null) {
                throw new IOException("Data outside a section: " + line);
            } else if (section.columns == null) {
                section.columns = line.split("\\|", -1);
            } else {
                String[] fields = Arrays.copyOf(line.split("\\|", -1), section.columns.length);
                for (int i = 0; i < fields.length; i++) {
                    fields[i] = fields[i] == null || fields[i].isEmpty() ? null : fields[i];
                }
                section.rows.add(fields);
            }
        }
    }

    /**
     * The number of statements prepared and not yet closed.
     */
    public static int openStatements() {
        return openStatements;
    }

    private static Section section(String sql) throws SQLException {
        for (Section section : SECTIONS) {
            if (sql.contains(section.marker)) {
                return section;
            }
        }
        throw new SQLException("No section of the data file answers: " + sql);
    }

    private static boolean isBind(String column) {
        return column.equals(column.toLowerCase(Locale.ROOT));
    }

    private static ResultSet query(String sql, Map<String, String> binds) throws SQLException {
        if (sql.toLowerCase(Locale.ROOT).contains(".nextval")) {
            return resultSet(new String[]{"NEXTVAL"}, Arrays.asList(new String[][]{{String.valueOf(++sequence)}}));
        }
        Section section = section(sql);
        List<Integer> results = new ArrayList<Integer>();
        for (int i = 0; i < section.columns.length; i++) {
            if (!isBind(section.columns[i])) {
                results.add(i);
            }
        }
        String[] columns = new String[results.size()];
        for (int i = 0; i < columns.length; i++) {
            columns[i] = section.columns[results.get(i)];
        }
        List<String[]> rows = new ArrayList<String[]>();
        rowLoop:
        for (String[] row : section.rows) {
            for (int i = 0; i < section.columns.length; i++) {
                if (isBind(section.columns[i]) && !Objects.equals(row[i], binds.get(section.columns[i]))) {
                    continue rowLoop;
                }
            }
            String[] result = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                result[i] = row[results.get(i)];
            }
            rows.add(result);
        }
        return resultSet(columns, rows);
    }

    private static int insert(String sql, Map<String, String> binds) throws SQLException {
        Section section = section(sql);
        section.rows.add(Arrays.copyOf(binds.values().toArray(new String[0]), section.columns.length));
        return 1;
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(DefaultConnectionDriver.class.getClassLoader(), new Class<?>[]{type}, handler));
    }

    private static Connection connection() {
        return proxy(Connection.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "prepareStatement":
                    return statement((String) args[0]);
                case "close":
                    return null;
                default:
                    // Every other Connection method, including createStatement, commit and
                    // rollback, throws SQLFeatureNotSupportedException here, whereas a real JDBC
                    // connection supports them.
                    throw new SQLFeatureNotSupportedException(method.getName());
            }
        });
    }

    private static OraclePreparedStatement statement(String sql) {
        Map<String, String> binds = new LinkedHashMap<String, String>();
        boolean[] closed = {false};
        openStatements++;
        return proxy(OraclePreparedStatement.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "setIntAtName":
                case "setStringAtName":
                case "setObjectAtName":
                    binds.put((String) args[0], args[1] == null ? null : String.valueOf(args[1]));
                    return null;
                case "executeQuery":
                    return query(sql, binds);
                case "executeUpdate":
                    return insert(sql, binds);
                case "close":
                    if (!closed[0]) {
                        closed[0] = true;
                        openStatements--;
                    }
                    return null;
                default:
                    throw new SQLFeatureNotSupportedException(method.getName());
            }
        });
    }

    private static ResultSet resultSet(String[] columns, List<String[]> rows) {
        int[] cursor = {-1};
        return proxy(ResultSet.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "next":
                    return ++cursor[0] < rows.size();
                case "getString":
                case "getInt":
                    int index = -1;
                    if (args[0] instanceof Integer) {
                        index = (Integer) args[0] - 1;
                    } else {
                        for (int i = 0; i < columns.length; i++) {
                            // With no break, a name that matches several columns yields the last
                            // of them here, whereas JDBC's ResultSet returns the first matching
                            // column.
                            if (columns[i].equalsIgnoreCase((String) args[0])) {
                                index = i;
                            }
                        }
                    }
                    if (index < 0 || index >= columns.length) {
                        throw new SQLException("No column " + args[0]);
                    }
                    // Reading before the first next() or after the last row fails here with an
                    // IndexOutOfBoundsException, not the SQLException a JDBC driver throws.
                    String value = rows.get(cursor[0])[index];
                    if (method.getName().equals("getString")) {
                        return value;
                    }
                    return value == null ? 0 : Integer.parseInt(value.trim());
                case "close":
                    return null;
                default:
                    throw new SQLFeatureNotSupportedException(method.getName());
            }
        });
    }

    @Override
    public Connection connect(String url, Properties info) {
        return acceptsURL(url) ? connection() : null;
    }

    @Override
    public boolean acceptsURL(String url) {
        return URL.equals(url);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
