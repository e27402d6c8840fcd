/*
 * Collects log entries in a list, and addLog appends under this instance's lock.
 */
package com.obvifen.model;

import java.util.ArrayList;
import java.util.List;

public class LogModels {
    /**
     * Only addLog takes the lock, so direct reads or writes of logList must synchronize on this
     * LogModels themselves.
     */
    public List<LogModel> logList = new ArrayList<>();

    public synchronized void addLog(LogModel model) {
        logList.add(model);
    }

    /**
     * LogModel is a non-static inner class, so each instance needs an enclosing LogModels to be
     * created.
     */
    public class LogModel{
        public String message;
        public String time;
        public String type;
        public String userId;
    }
}
