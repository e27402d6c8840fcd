/*
 * Holds one ECG record's raw bytes in memory and tags them with the id last passed in. loadData
 * replaces the buffer with the file ecgData_<id> from ObviFen/test on external storage. appendData
 * adds bytes after what is there, and readSegment and getDataById copy the bytes back out.
 */
package com.obvifen.utils;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class EcgByteWriter {

    // 存储ecg data
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    public long ecgId;

    public EcgByteWriter(){
    }

    public EcgByteWriter(long ecgId) {
        this.ecgId = ecgId;

    }


    public void loadData(long ecgId) {
        this.ecgId = ecgId;
        // The buffer is cleared before the existence checks, so a missing folder or file leaves an
        // empty buffer under the new id.
        buffer.reset();
        File saveDirPath = new File(Environment.getExternalStorageDirectory().getPath() + File.separator
                + "ObviFen" + File.separator + "test");
        if (!saveDirPath.exists()) {
            return;
        }
        File dataFile = new File(saveDirPath, "ecgData_" + ecgId);
        if (!dataFile.exists()){
            return;
        }
        try{
            FileInputStream fis = new FileInputStream(dataFile);
            byte[] readData = new byte[fis.available()];
            Log.e("EcgByteWriter    ","dataFile.size  "+ fis.available());
            fis.read(readData);
            buffer.write(readData);
            fis.close();
        }catch (OutOfMemoryError e){
            Runtime.getRuntime().freeMemory();
            e.printStackTrace();
        } catch (Throwable e){
            e.printStackTrace();
        }
    }



    /**
     * The buffer is not cleared here, so earlier bytes stay and are reported under whichever id
     * came last.
     */
    public void appendData(long ecgId, byte[] data) {
        this.ecgId = ecgId;
        try {
            buffer.write(data);
        }catch (OutOfMemoryError e){
            Runtime.getRuntime().freeMemory();
            e.printStackTrace();
        }catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public byte[] readSegment(int offset, int nbytes) {
        byte[] extractedData = new byte[nbytes];

        byte[] data =this.buffer.toByteArray();
        // The copy starts two bytes before offset: offset 10 with nbytes 4 returns buffer bytes 8
        // to 11. An offset below 2, or a range past the end, throws.
        System.arraycopy(data, offset - 2, extractedData, 0, nbytes);
        return extractedData;
    }

    /**
     * Returns a full copy only when id matches the stored ecgId, otherwise null.
     */
    public byte[] getDataById(long id){
        if ( this.ecgId == id && this.buffer != null )
            return this.buffer.toByteArray();
        else
            return null;
    }
}
