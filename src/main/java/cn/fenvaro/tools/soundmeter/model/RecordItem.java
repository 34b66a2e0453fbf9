/*
 * Gson model for one saved measurement, stored as the historyJson text of a History row: id, start
 * time and duration, title, file path, status, and the average, minimum and maximum readings, each
 * with a plain getter and setter.
 */
package cn.fenvaro.tools.soundmeter.model;

import com.google.gson.annotations.SerializedName;

public class RecordItem {
    /**
     * HistoryUtils overwrites this with the History row id after parsing, so that code does not
     * rely on the value inside the JSON.
     */
    @SerializedName("id")
    int recordId;

    @SerializedName("startTime")
    long startTime;

    @SerializedName("duration")
    long duration;

    @SerializedName("title")
    String title;

    @SerializedName("path")
    String path;

    /**
     * The JSON key is statu, not status; changing it would stop stored rows from filling this
     * field.
     */
    @SerializedName("statu")
    String status;

    /**
     * Numeric fields missing from the JSON keep Java's default of 0.
     */
    @SerializedName("avgValue")
    float avgValue;

    @SerializedName("minValue")
    float minValue;

    @SerializedName("maxValue")
    float maxValue;

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getRecordId() {
        return recordId;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public float getMinValue() {
        return minValue;
    }

    public String getPath() {
        return path;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getAvgValue() {
        return avgValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public void setAvgValue(float avgValue) {
        this.avgValue = avgValue;
    }
}
