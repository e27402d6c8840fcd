/*
 * Worker started by beginTest. If a local record exists for the measurement, it saves it as closed
 * with its upload position unchanged, then calls uploadData on this thread whether or not a record
 * was found.
 */
package com.obvifen.sdk.ecg;

import com.obvifen.localdb.action.EcgRecordOp;
import com.obvifen.localdb.model.EcgRecord;

class RecordFinishThread extends Thread {

    RealTimeEcgTest owner;

    RecordFinishThread(RealTimeEcgTest owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        super.run();
        EcgRecord record = EcgRecordOp.queryEcgRecord(owner.measureModel.id.intValue());
        if(record != null) {
            // The update gets a new object carrying only ecgId, position and isClose.
            EcgRecord ecgRecord = new EcgRecord();
            ecgRecord.ecgId = String.valueOf(owner.measureModel.id);
            ecgRecord.position = record.position;
            ecgRecord.isClose = true;
            EcgRecordOp.updateEcgRecord(ecgRecord);
        }

        owner.uploadData();
    }
}
