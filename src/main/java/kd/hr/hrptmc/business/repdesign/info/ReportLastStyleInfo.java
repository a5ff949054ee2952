package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

/**
 * The colours last used in a report's head or body.
 */
public class ReportLastStyleInfo {

    private List<String> cs;
    private List<String> bgs;

    public List<String> getCs() {
        return cs;
    }

    public void setCs(List<String> cs) {
        this.cs = cs;
    }

    public List<String> getBgs() {
        return bgs;
    }

    public void setBgs(List<String> bgs) {
        this.bgs = bgs;
    }

    /**
     * Puts a background colour first among the last used ones.
     */
    public void addBg(String bg) {
        bgs = addFirst(bgs, bg);
    }

    /**
     * Puts a font colour first among the last used ones.
     */
    public void addCs(String c) {
        cs = addFirst(cs, c);
    }

    /**
     * Returns a new list, never the one passed in, with the colour moved to the front and no
     * duplicate left behind. A null or empty colour only copies the list. For example, [a, b, c]
     * with b gives [b, a, c].
     */
    private static List<String> addFirst(List<String> colors, String color) {
        List<String> list = colors == null ? new ArrayList<>(10) : new ArrayList<>(colors);
        if (color != null && !color.isEmpty()) {
            list.remove(color);
            list.add(0, color);
        }
        return list;
    }
}
