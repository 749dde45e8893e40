/*
 * Receive history entry with date, quantity and state, all Strings.
 */
package com.project.eyeadqmanager.item;

public class CoinRecvHsJsonData {

    public String date;
    public String qty;
    public String state;

    public CoinRecvHsJsonData(String date, String qty, String state) {
        this.date = date;
        this.qty = qty;
        this.state = state;
    }
}
