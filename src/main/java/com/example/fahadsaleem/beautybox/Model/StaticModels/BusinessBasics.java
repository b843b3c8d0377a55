/*
 * Holds one business profile as public string fields: contact details, type, opening and closing
 * times split into hour, minute and AM/PM parts, coordinates, description, website and image URL.
 * Its string form is just the name.
 */
package com.example.fahadsaleem.beautybox.Model.StaticModels;

import org.jetbrains.annotations.NotNull;

public class BusinessBasics {


    public String email;
    public String name;
    public String address;
    public String telephone;
    public String id;
    /**
     * The filtered category list parses the hour strings with Integer.valueOf when it checks
     * opening times, so they must be numeric; it does not read minutes.
     */
    public String timeFromHour;
    public String timeFromMinute;
    /**
     * Compared with exactly "PM", as the forms store it; any other value counts as morning.
     */
    public String timeFromFormat;
    public String timeToHour;
    public String timeToMinute;
    public String timeToFormat;
    public String type;
    /**
     * Coordinates stay strings; a distance is computed only when both are non-empty, and then each
     * must parse as a double.
     */
    public String latitude;
    public String longitude;
    public String description;
    public String website;
    public String profileImageUrl;



    public BusinessBasics(){

    }

    /**
     * Parameters come in a different order from the fields: type sits before id, so swapping them
     * by position still compiles.
     */
    public BusinessBasics(String email, String name, String address, String telephone, String type, String id, String timeFromHour, String timeFromMinute, String timeFromFormat, String timeToHour, String timeToMinute, String timeToFormat, String latitude, String longitude, String description, String website, String profileImageUrl) {
        this.email = email;
        this.name = name;
        this.address = address;
        this.telephone = telephone;
        this.id = id;
        this.timeFromHour = timeFromHour;
        this.timeFromMinute = timeFromMinute;
        this.timeFromFormat = timeFromFormat;
        this.timeToHour = timeToHour;
        this.timeToMinute = timeToMinute;
        this.timeToFormat = timeToFormat;
        this.type = type;
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
        this.website = website;
        this.profileImageUrl = profileImageUrl;
    }

    @NotNull
    @Override
    public String toString() {
        return this.name;
    }
}
