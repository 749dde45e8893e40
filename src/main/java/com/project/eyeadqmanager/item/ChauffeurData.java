/*
 * Plain holder for one ride request: a code, start and arrival names with their coordinates,
 * payment quantity and type, price and call number. Every value is kept as a String.
 */
package com.project.eyeadqmanager.item;

public class ChauffeurData {

    public String code;
    public String start;
    public String start_longitude;
    public String start_latitude;
    public String arrive;
    public String arrive_longitude;
    public String arrive_latitude;
    public String payment_qty;
    public String payment_type;
    public String edc_price;
    public String call_number;

    /**
     * All parameters are Strings, so swapping two arguments still compiles; callers must follow
     * this exact order.
     */
    public ChauffeurData(String code, String start, String start_longitude, String start_latitude, String arrive, String arrive_longitude, String arrive_latitude, String payment_qty, String payment_type, String edc_price, String call_number) {
        this.code = code;
        this.start = start;
        this.start_longitude = start_longitude;
        this.start_latitude = start_latitude;
        this.arrive = arrive;
        this.arrive_longitude = arrive_longitude;
        this.arrive_latitude = arrive_latitude;
        this.payment_qty = payment_qty;
        this.payment_type = payment_type;
        this.edc_price = edc_price;
        this.call_number = call_number;
    }
}
