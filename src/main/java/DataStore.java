import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * A list of strings kept in the record store of the given name, in the order they were added.
 */
public final class DataStore {

    /** How many records the last readAll found. */
    public int count = 0;
    private String name;

    public DataStore(String name) {
        this.name = name;
    }

    public String[] readAll() {
        String[] list = new String[0];
        count = 0;
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            list = new String[rs.getNumRecords()];
            for (int id = 1; id < rs.getNextRecordID() && count < list.length; id++) {
                try {
                    list[count] = new String(rs.getRecord(id), "UTF-8");
                    count++;
                } catch (InvalidRecordIDException e) {
                    // deleted record
                }
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // an unreadable store reads as empty past what was read
        }
        return list;
    }

    /** Deletes the store, so the next record added is record 1 again. */
    public void clear() {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
            // nothing stored yet
        }
    }

    public void add(String value) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            byte[] data = value.getBytes("UTF-8");
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            // the value is not kept
        }
    }
}
