package kd.hr.hrptmc.business.repdesign.info;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A chart sheet's data as the client draws it: the chart kind ("bar", "line" or "pie"), its
 * category names along the axis (a pie's slices), one series per index column (per legend value
 * and index), and the axis names, units and data labels the sheet's settings give.
 */
public class ReportChartInfo {
    /**
     * Chart kind as a free string; nothing here checks it is one of the kinds the client draws.
     */
    private String chartType;
    private boolean showDataLabel;
    private String categoryName;
    private String categoryUnit;
    private String valueName;
    private String valueUnit;
    /**
     * Both lists start empty rather than null, so a chart with no data still serialises as empty
     * arrays.
     */
    private List<String> categories = new ArrayList<>();
    private List<Series> series = new ArrayList<>();

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public boolean getShowDataLabel() {
        return showDataLabel;
    }

    public void setShowDataLabel(boolean showDataLabel) {
        this.showDataLabel = showDataLabel;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryUnit() {
        return categoryUnit;
    }

    public void setCategoryUnit(String categoryUnit) {
        this.categoryUnit = categoryUnit;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

    public String getValueUnit() {
        return valueUnit;
    }

    public void setValueUnit(String valueUnit) {
        this.valueUnit = valueUnit;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public List<Series> getSeries() {
        return series;
    }

    public void setSeries(List<Series> series) {
        this.series = series;
    }

    /**
     * One series: its name and its value at each category (null where the cell is empty).
     */
    public static class Series {
        /**
         * Name and key start null; nothing here requires keys to differ between series.
         */
        private String name;
        private String key;
        /**
         * Position i holds the value for entry i of the chart's categories, so both lists must
         * keep the same length and order.
         */
        private List<BigDecimal> data = new ArrayList<>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public List<BigDecimal> getData() {
            return data;
        }

        public void setData(List<BigDecimal> data) {
            this.data = data;
        }
    }
}
