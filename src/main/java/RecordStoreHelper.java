import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The store and its name are static, so every instance shares the one open store that openStore
 * set last.
 */
public class RecordStoreHelper {
    public static RecordStore store;
    public static String storeName;
    
    public static void deleteStore(String name) {
        try {
            // A record store cannot be deleted while open, so the shared store is closed first
            // when it is the one deleted.
            if (name.equals(storeName)) {
                closeStore();
            }
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            System.out.println(name+" - "+e.getMessage());
        }
    }
    
    public void openStore(String name){
        // A store still open from an earlier openStore is closed before its handle is replaced.
        if (store != null) {
            closeStore();
        }
        storeName = name;
        try {
            // If the open fails, store is left null.
            store = RecordStore.openRecordStore(storeName,true);
        } catch (Exception e) {
            store = null;
            System.out.println("open "+storeName+" error:"+e);
        }
    }
    
    public static void closeStore(){
        try {
            // With no store open, the NullPointerException is caught and printed.
            store.closeRecordStore();
            store = null;
        } catch (Exception e) {
            System.out.println("close "+storeName+" error:"+e.getMessage());
        }
    }
    
    public int getRecordCount(){
        int count = 0;
        try {
            count = store.getNumRecords();
        } catch (Exception e) {
            System.out.println("getNumRecord error:"+e.getMessage());
        }
        // Returns 0 on error, the same as an empty store.
        return count;
    }
    
    /**
     * Stores writeUTF output: a 2-byte length, then modified UTF-8, so "abc" takes 5 bytes.
     * Returns 0 if writing fails, for example on null; valid record ids start at 1.
     */
    public int addRecord(String value){
        int recordId = 0;
        
        ByteArrayOutputStream byteOutput=new ByteArrayOutputStream();
        DataOutputStream dataOutput=new DataOutputStream(byteOutput);
        try {
            dataOutput.writeUTF(value);
            byte[] data = byteOutput.toByteArray();
            recordId = store.addRecord(data,0,data.length);
            byteOutput.close();
            dataOutput.close();
        } catch (Exception e) {
            System.out.println("Engine Error:addRecord "+e);
        }      
        return recordId;
    }
    
    public String getRecord(int recordId){
        String value = null;
        try {
            byte[] data = store.getRecord(recordId);         
            ByteArrayInputStream byteInput=new ByteArrayInputStream(data);
            DataInputStream dataInput=new DataInputStream(byteInput);
            value = dataInput.readUTF();
            byteInput.close();
            dataInput.close();
        } catch (Exception e) {
            System.out.println("Engine Error:getRecord= "+e);
        }
        // Null when the id is missing or the record is not writeUTF data.
        return value;
    }
}
