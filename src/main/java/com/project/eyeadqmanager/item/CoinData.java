/*
 * Wallet settings for one user, all as Strings: balance, send fee and limit, price, address,
 * several category limits and a work registration value.
 */
package com.project.eyeadqmanager.item;

public class CoinData {

    public String edc_balance;
    public String edc_send_fee;
    public String edc_send_limit;
    public String edc_price;
    public String edc_address;
    public String edc_ch_limit;
    public String edc_taxi_limit;
    public String edc_food_limit;
    public String edc_de_limit;
    public String work_register;

    /**
     * All ten parameters are Strings, so argument order must match this signature. SendActivity
     * parses edc_balance with BigDecimal and edc_send_fee with Double.parseDouble, so those two
     * must be numeric text.
     */
    public CoinData(String edc_balance, String edc_send_fee, String edc_send_limit, String edc_price, String edc_address, String edc_ch_limit, String edc_taxi_limit, String edc_food_limit, String edc_de_limit, String work_register) {
        this.edc_balance = edc_balance;
        this.edc_send_fee = edc_send_fee;
        this.edc_send_limit = edc_send_limit;
        this.edc_price = edc_price;
        this.edc_address = edc_address;
        this.edc_ch_limit = edc_ch_limit;
        this.edc_taxi_limit = edc_taxi_limit;
        this.edc_food_limit = edc_food_limit;
        this.edc_de_limit = edc_de_limit;
        this.work_register = work_register;
    }
}
