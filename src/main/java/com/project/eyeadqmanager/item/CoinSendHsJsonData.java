/*
 * Send history entry with date, address, quantity and state, all Strings.
 */
package com.project.eyeadqmanager.item;

public class CoinSendHsJsonData {

    public String date;
    public String addr;
    public String qty;
    public String state;

    public CoinSendHsJsonData(String date, String addr, String qty, String state) {
        this.date = date;
        this.addr = addr;
        this.qty = qty;
        this.state = state;
    }
}
