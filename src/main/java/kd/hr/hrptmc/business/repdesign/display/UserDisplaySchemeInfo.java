/*
 * Groups a user's display scheme into three lists: row, column and index entries. Each list starts
 * empty rather than null.
 */
package kd.hr.hrptmc.business.repdesign.display;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's display scheme of a report: its row fields, column fields and indexes.
 */
public class UserDisplaySchemeInfo {
    /**
     * Getters hand back the live list, so callers can add to it in place. Setters replace the list
     * outright and store whatever they are given, including null.
     */
    private List<UserDisplayRow> row = new ArrayList<>();
    private List<UserDisplayCol> col = new ArrayList<>();
    private List<UserDisplayIndex> index = new ArrayList<>();

    public List<UserDisplayRow> getRow() {
        return row;
    }

    public void setRow(List<UserDisplayRow> row) {
        this.row = row;
    }

    public List<UserDisplayCol> getCol() {
        return col;
    }

    public void setCol(List<UserDisplayCol> col) {
        this.col = col;
    }

    public List<UserDisplayIndex> getIndex() {
        return index;
    }

    public void setIndex(List<UserDisplayIndex> index) {
        this.index = index;
    }
}
