package com.project.eyeadqmanager.item;

/**
 * Chauffeur history entry as parsed, with a type field that the row data does not carry.
 */
public class ChauffeurHsJsonData {
    public String date;
    public String qty;
    public String type;
    public String state;

    public ChauffeurHsJsonData(String date, String qty, String type, String state) {
        this.date = date;
        this.qty = qty;
        this.type = type;
        this.state = state;
    }
}
