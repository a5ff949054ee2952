// Stand-in for the host's filter panel of a list.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.FormView;

/**
 * The filter panel of a list: the user types values to search for, separated by commas.
 */
public class FilterContainer extends Control {
    @Override
    public void input(String value) {
        List<Map<String, List<Object>>> fastFilterValues = new ArrayList<>();
        if (!value.isEmpty()) {
            Map<String, List<Object>> fastFilter = new HashMap<>();
            fastFilter.put("Value", new ArrayList<>(Arrays.asList((Object[]) value.split(","))));
            fastFilterValues.add(fastFilter);
        }
        ((FormView) getView()).searchList(this, fastFilterValues);
    }
}
