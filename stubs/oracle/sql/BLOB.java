package oracle.sql;

import java.sql.Connection;
import java.util.Arrays;

/**
 * Stand-in for the Oracle database's binary LOB, which the database supplies in use: temporary
 * bytes, read at 1-based positions. Only a new BLOB is written here, once, from position 1.
 */
public class BLOB {

    public static final int DURATION_SESSION = 10;

    private byte[] bytes = new byte[0];

    public static BLOB createTemporary(Connection conn, boolean cache, int duration) {
        return new BLOB();
    }

    public int setBytes(long pos, byte[] written) {
        bytes = written.clone();
        return written.length;
    }

    public long length() {
        return bytes.length;
    }

    public byte[] getBytes(long pos, int length) {
        int start = (int) pos - 1;
        return Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + length));
    }
}
