/*
 * Row model for a report-reason list, where viewtype 0 is a plain reason, 1 a header and 2 a
 * footer, as set by loadHeader or loadFooter.
 */
package com.teltalia.circle.ballgamecircle.model;

public class ReportReason {

    String reason ;

    boolean isSelected = false;
    int viewtype = 0;

    /**
     * Used for header and footer rows, so reason stays null.
     */
    public ReportReason(){}

    public ReportReason(String _reason){
        reason = _reason;
    }

    public String getReason() {
        return reason;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    public ReportReason loadHeader(){
        viewtype = 1;
        return this;
    }

    public ReportReason loadFooter(){
        viewtype = 2;
        return this;
    }

    public int getViewtype() {
        return viewtype;
    }
}
