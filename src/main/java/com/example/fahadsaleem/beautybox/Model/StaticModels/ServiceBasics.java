package com.example.fahadsaleem.beautybox.Model.StaticModels;

/**
 * Plain record for one service a business offers. The price is kept as the text typed in.
 */
public class ServiceBasics {
    public String id;
    public String serviceName;
    public String servicePrice;

    public ServiceBasics(){

    }

    public ServiceBasics(String id, String serviceName, String servicePrice) {
        this.id = id;
        this.serviceName = serviceName;
        this.servicePrice = servicePrice;
    }
}
