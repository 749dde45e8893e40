package com.project.eyeadqmanager.item;

/**
 * One chauffeur history row: date, quantity and state.
 */
public class ChauffeurHsData {

    public String date;
    public String qty;
    public String state;

    public ChauffeurHsData(String date, String qty, String state) {
        this.date = date;
        this.qty = qty;
        this.state = state;
    }

}
