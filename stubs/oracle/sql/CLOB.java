package oracle.sql;

import java.io.Writer;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the Oracle database's character LOB, which the database supplies in use: a
 * temporary text that a writer fills. Its text is what toString() returns, which is how the
 * database stand-in stores it when it is bound.
 */
public class CLOB {

    public static final int DURATION_SESSION = 10;
    public static final int MODE_READWRITE = 1;

    private final StringBuilder text = new StringBuilder();

    public static CLOB createTemporary(Connection conn, boolean cache, int duration) {
        return new CLOB();
    }

    public void open(int mode) {
    }

    /**
     * A writer that appends to the text. Positions are 1-based, as in the database; only a new
     * CLOB is written here, so a valid pos needs no other handling.
     */
    public Writer setCharacterStream(long pos) throws SQLException {
        if (pos < 1) {
            throw new SQLException("Invalid argument: pos " + pos + " is before position 1");
        }
        return new Writer() {
            @Override
            public void write(char[] chars, int offset, int length) {
                text.append(chars, offset, length);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
    }

    public void close() {
    }

    public void freeTemporary() {
        text.setLength(0);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
