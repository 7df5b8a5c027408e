/*
 * Stores string values in a RecordStore as records of the form key, underscore, value. Lookup
 * scans for a record whose first 20 characters start with the key. writeRecord reuses the first
 * match, or adds an empty record, then overwrites it. readRecord returns the text after the first
 * underscore. openStore returns null on failure; with a null store, writeRecord does nothing and
 * readRecord returns null, because their catch blocks absorb the errors.
 */
package app.holdem;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Helpers for key-prefixed string records in a RecordStore.
 */
public final class RecordStoreUtil {

    public static synchronized void writeRecord(String id, String input, RecordStore rs, boolean replaceEntry){

        int recordId = -1;
        String startStr = null;
        try{
            RecordEnumeration recordIds = rs.enumerateRecords(null, null, false);



            while(recordIds.hasNextElement()){
                int nextId = recordIds.nextRecordId();
                // Only the first 20 bytes are decoded. Matching is by prefix, so key "ab" also
                // matches a record stored as "abc_x".
                startStr = new String(rs.getRecord(nextId), 0, Math.min(20, rs.getRecord(nextId).length));
                if(startStr.startsWith(id)){
                    recordId = nextId;
                    break;
                }
            }
        }catch(Exception ex){

        }
        // If there is no match, or the scan failed, a new empty record is added. If adding fails,
        // the value is dropped.
        if(recordId == -1){
            try{
                recordId = rs.addRecord(null, 0, 0);
            }catch(Exception ex){
                return;
            }
        }

        try{
            // With replaceEntry the bytes are UTF-8; otherwise the platform's default encoding is
            // used. Either way, the chosen record is overwritten in full.
            if(replaceEntry){
                try{
                    rs.setRecord(recordId, (id+"_"+input).getBytes("UTF-8"), 0, (id+"_"+input).getBytes("UTF-8").length);

                }
                catch(Exception ex){
                }
            }else{
                rs.setRecord(recordId, (id+"_"+input).getBytes(), 0, (id+"_"+input).getBytes().length);
            }
        }catch(Exception ex){
        }
    }

    public static synchronized String readRecord(String identifier, RecordStore rs, boolean isUtf){
        int recordID = -1;
        String tmpStr = "";
        RecordEnumeration recordIDs;
        try{
            recordIDs = rs.enumerateRecords(null, null, false);
            while(recordIDs.hasNextElement()){
                int nextId = recordIDs.nextRecordId();
                tmpStr = new String(rs.getRecord(nextId), 0, Math.min(20, rs.getRecord(nextId).length));
                if(tmpStr.startsWith(identifier)){
                    recordID = nextId;
                    break;
                }
            }
            // tmpStr is reset here, so that a miss returns null rather than the last prefix that
            // was scanned.
            tmpStr = null;
            if(recordID != -1){

                byte[] data = rs.getRecord(recordID);
                if(data != null){

                    if(isUtf){
                        tmpStr = new String(rs.getRecord(recordID), "UTF-8");
                    }else{
                        tmpStr = new String(rs.getRecord(recordID));
                    }
                    // The value starts after the first underscore, so "score_12" yields "12". If
                    // the key itself contains an underscore, the cut falls inside the key instead.
                    tmpStr = tmpStr.substring(tmpStr.indexOf("_")+1);
                }else{
                    tmpStr = null;
                }

            }

        }catch(Exception ex){
            // a failed search or read finds nothing
            tmpStr = null;
        }
        return tmpStr;
    }

    public static void closeStore(RecordStore rs){
        if(rs != null){
            try{
                rs.closeRecordStore();
            }
            catch(Exception ex){}

        }
    }

    /**
     * Any failure, including a missing store when createNew is false, returns null.
     */
    public static RecordStore openStore(String storename, boolean createNew){
        RecordStore rs = null;
        try{

            rs = RecordStore.openRecordStore(storename, createNew);
        }
        catch(Exception ex){}

        return rs;
    }

}
