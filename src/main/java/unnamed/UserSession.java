package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The lines the gateway answered to the last login, user name first, kept in a record store.
 */
public final class UserSession {
    /**
     * One store, whose single record (id 1) holds the whole answer.
     */
    private static final String STORE_NAME = "hovrlogin";

    /**
     * Returns null when no login has been saved.
     */
    public static String[] getLoginInfo() {
        RecordStore store = null;
        try {
            // With false, a missing store throws. The catch turns that, or any read error, into
            // null.
            store = RecordStore.openRecordStore(STORE_NAME, false);
            String text = new String(store.getRecord(1), "UTF-8");
            Vector lines = new Vector();
            int start = 0;
            // The last line is added after the loop, so "a\nb" gives {"a", "b"} and text without a
            // newline gives one entry.
            for (int end; (end = text.indexOf('\n', start)) != -1; start = end + 1) {
                lines.addElement(text.substring(start, end));
            }

            lines.addElement(text.substring(start));
            String[] info = new String[lines.size()];
            lines.copyInto(info);
            return info;
        } catch (Exception e) {
            return null;
        } finally {
            close(store);
        }
    }

    /**
     * Keeps the gateway's answer to a login, one entry a line.
     */
    static void saveLoginInfo(String answer) throws Exception {
        RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
        try {
            // Trimming keeps a trailing newline from adding an empty last entry: "alice\nx\n"
            // gives two entries, not three.
            byte[] bytes = answer.trim().getBytes("UTF-8");
            // The first save adds what becomes record 1; later saves overwrite it.
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
        } finally {
            close(store);
        }
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
        }
    }
}
