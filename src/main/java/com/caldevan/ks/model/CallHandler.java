/*
 * Serializable record of one call-log entry, a plain bean with a getter and setter per field, so
 * it can travel through Java serialization, for example as an Intent extra.
 */
package com.caldevan.ks.model;

import java.io.Serializable;

/**
 * One call-log row: callType 0 outgoing, 1 incoming; callStatus the outcome set when the call
 * ends; duration in seconds.
 */
public class CallHandler implements Serializable {
    /**
     * Primitive fields default to zero, so a record built as in JobTest.logCall has id 0, callType
     * 0 (outgoing), status 0 and duration 0 until set.
     */
    private long id;
    private String number;
    private String dialedNumber;
    private String contactName;
    private long timestamp;
    /**
     * date is free text stored as given, separate from the numeric timestamp; nothing here keeps
     * the two in step.
     */
    private String date;
    private int callType;
    /**
     * The tests read this as a SIP response code: 200 after a normal hangup, 404 for an unknown
     * number, 603 for a declined incoming call.
     */
    private int callStatus;
    private long duration;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDialedNumber() {
        return dialedNumber;
    }

    public void setDialedNumber(String dialedNumber) {
        this.dialedNumber = dialedNumber;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
