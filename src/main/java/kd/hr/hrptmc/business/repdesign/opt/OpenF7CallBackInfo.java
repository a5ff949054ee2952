/*
 * Collects picked rows in three parallel lists that only grow by appending. A row's id, name and
 * number should be added together so that equal positions stay aligned.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows picked in a parameter lookup, for the row of the designer that opened it.
 */
public class OpenF7CallBackInfo {

    /**
     * A fixed handler name, readable only through getMethod.
     */
    private final String method = "openParamF7";
    private String index;
    /**
     * These lists are final and never replaced, and the getters return them directly, so callers
     * can also append through the getters.
     */
    private final List<String> ids = new ArrayList<>(10);
    private final List<String> names = new ArrayList<>(10);
    private final List<String> numbers = new ArrayList<>(10);

    public String getMethod() {
        return method;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public List<String> getIds() {
        return ids;
    }

    public List<String> getNames() {
        return names;
    }

    public List<String> getNumbers() {
        return numbers;
    }

    public void addId(String id) {
        ids.add(id);
    }

    public void addName(String name) {
        names.add(name);
    }

    public void addNumber(String number) {
        numbers.add(number);
    }
}
