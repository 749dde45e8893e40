/*
 * One receive history row: date, quantity and state as text.
 */
package com.project.eyeadqmanager.item;

public class CoinRecvHsData {

    public String date;
    public String qty;
    public String state;

    public CoinRecvHsData(String date, String qty, String state) {
        this.date = date;
        this.qty = qty;
        this.state = state;
    }
}
