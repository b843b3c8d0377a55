package com.example.fahadsaleem.beautybox.Model.StaticModels;

/**
 * Plain record for one rating that a customer gives a business after an appointment.
 */
public class RatingBasics {
    public String id;
    public String userId;
    public String businessId;
    /**
     * Stars as text, e.g. "4.0"; the reviews list parses it back with Float.parseFloat.
     */
    public String rating;
    public String comment;
    public String appointmentId;

    public RatingBasics(){

    }

    public RatingBasics(String id, String userId, String businessId, String rating, String comment, String appointmentId) {
        this.id = id;
        this.userId = userId;
        this.businessId = businessId;
        this.rating = rating;
        this.comment = comment;
        this.appointmentId = appointmentId;
    }
}
