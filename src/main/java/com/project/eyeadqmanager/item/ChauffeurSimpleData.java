/*
 * Short form of a ride request: code, start, arrival, payment quantity and type, and price, all
 * Strings.
 */
package com.project.eyeadqmanager.item;

public class ChauffeurSimpleData {

    public String code;
    public String start;
    public String arrive;
    public String payment_qty;
    public String payment_type;
    public String edc_price;

    public ChauffeurSimpleData(String code, String start, String arrive, String payment_qty, String payment_type, String edc_price) {
        this.code = code;
        this.start = start;
        this.arrive = arrive;
        this.payment_qty = payment_qty;
        this.payment_type = payment_type;
        this.edc_price = edc_price;
    }
}
