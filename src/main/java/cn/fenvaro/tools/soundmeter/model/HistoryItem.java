/*
 * Carries one History row: its database id and the raw JSON text, which HistoryUtils parses into a
 * RecordItem. The serialized names match the column names.
 */
package cn.fenvaro.tools.soundmeter.model;

import com.google.gson.annotations.SerializedName;

public class HistoryItem {
    @SerializedName("id")
    int recordId;

    @SerializedName("historyJson")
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
