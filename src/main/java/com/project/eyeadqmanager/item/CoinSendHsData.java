/*
 * One send history row: date, address, quantity and state as text.
 */
package com.project.eyeadqmanager.item;

public class CoinSendHsData {
    public String date;
    public String addr;
    public String qty;
    public String state;

    /**
     * The order is date, addr, qty, state; all are Strings, so swapped arguments still compile.
     */
    public CoinSendHsData(String date, String addr, String qty, String state) {
        this.date = date;
        this.addr = addr;
        this.qty = qty;
        this.state = state;
    }
}
