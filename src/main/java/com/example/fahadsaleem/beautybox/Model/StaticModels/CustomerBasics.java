/*
 * Holds a customer's public profile fields; the business bookings list shows the name and
 * telephone from it beside each booking.
 */
package com.example.fahadsaleem.beautybox.Model.StaticModels;

public class CustomerBasics {

    public String email;
    public String name;
    public String telephone;
    public String id;
    public String profileImageUrl;



    public CustomerBasics(){

    }


    public CustomerBasics(String email, String name, String telephone, String id, String profileImageUrl) {
        this.email = email;
        this.name = name;
        this.telephone = telephone;
        this.id = id;
        this.profileImageUrl = profileImageUrl;
    }
}
