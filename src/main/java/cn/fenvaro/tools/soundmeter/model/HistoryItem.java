package cn.fenvaro.tools.soundmeter.model;

import b.c.d.x.c_2;

/**
 * One History row: the autoincrement id plus the record's JSON text as stored.
 */
public class HistoryItem {
    @c_2("id")
    int recordId;

    @c_2("historyJson")
    String historyJson;

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getRecordId() {
        return recordId;
    }


    public String getHistoryJson() {
        return historyJson;
    }

    public void setHistoryJson(String historyJson) {
        this.historyJson = historyJson;
    }
}
