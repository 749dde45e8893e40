/*
 * Display row for a ride request list: start, end and pay as text.
 */
package com.project.eyeadqmanager.item;

public class ChauffeurListData {

    public String start;
    public String end;
    public String pay;

    public ChauffeurListData(String start, String end, String pay) {
        this.start = start;
        this.end = end;
        this.pay = pay;
    }
}
