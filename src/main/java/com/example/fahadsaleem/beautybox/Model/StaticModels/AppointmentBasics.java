/*
 * Holds one booking as public fields: customer and business ids, its time, a note and a status.
 */
package com.example.fahadsaleem.beautybox.Model.StaticModels;

public class AppointmentBasics {
    public String id;
    public String userId;
    public String businessId;
    public long timestamp;
    public String note;
    /**
     * The business bookings list offers approve and decline only while this is exactly "pending".
     */
    public String status;




    public AppointmentBasics(){

    }

    public AppointmentBasics(String id, String userId, String businessId, long timestamp, String note, String status) {
        this.id = id;
        this.userId = userId;
        this.businessId = businessId;
        this.timestamp = timestamp;
        this.note = note;
        this.status = status;
    }
}
