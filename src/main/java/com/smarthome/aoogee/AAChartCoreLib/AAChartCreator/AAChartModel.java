/*
 * Builder-style settings that AAChartView reads directly through package access when it draws;
 * each method stores one value and returns this for chaining. Changing a value draws nothing by
 * itself; the model has to be passed to aa_drawChartWithChartModel again. Defaults give a line
 * chart with y-axis labels and 1dp grid lines.
 */
package com.smarthome.aoogee.AAChartCoreLib.AAChartCreator;

/**
 * What AAChartView draws, set builder-style. chartType "column" draws bars, any other type a
 * line.
 */
public class AAChartModel {
    String chartType = "line";
    String backgroundColor;
    String title;
    String subtitle;
    boolean yAxisVisible = true;
    boolean yAxisLabelsEnabled = true;
    String yAxisTitle;
    /**
     * Null means unset; values of 0 or below also fall back to the largest data value.
     */
    Float yAxisMax;
    /**
     * One label per slot; the longer of this array and the longest series sets the slot count.
     */
    String[] categories;
    boolean dataLabelsEnabled;
    float yAxisGridLineWidth = 1f;
    /**
     * Colours follow each element's index in this array, cycling through four.
     */
    AASeriesElement[] series;

    /**
     * Both "column" and "bar" draw bars; any other text, null included, draws lines.
     */
    public AAChartModel chartType(String chartType) {
        this.chartType = chartType;
        return this;
    }

    /**
     * A colour such as "#000000".
     */
    public AAChartModel backgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public AAChartModel title(String title) {
        this.title = title;
        return this;
    }

    public AAChartModel subtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    /**
     * Hides the y labels and y title only; grid lines depend on yAxisGridLineWidth alone.
     */
    public AAChartModel yAxisVisible(boolean yAxisVisible) {
        this.yAxisVisible = yAxisVisible;
        return this;
    }

    public AAChartModel yAxisLabelsEnabled(boolean yAxisLabelsEnabled) {
        this.yAxisLabelsEnabled = yAxisLabelsEnabled;
        return this;
    }

    /**
     * Drawn only while both yAxisVisible and yAxisLabelsEnabled are true.
     */
    public AAChartModel yAxisTitle(String yAxisTitle) {
        this.yAxisTitle = yAxisTitle;
        return this;
    }

    /**
     * Top of the y axis; when 0 or not set, the largest value is used.
     */
    public AAChartModel yAxisMax(Float yAxisMax) {
        this.yAxisMax = yAxisMax;
        return this;
    }

    public AAChartModel categories(String[] categories) {
        this.categories = categories;
        return this;
    }

    public AAChartModel dataLabelsEnabled(boolean dataLabelsEnabled) {
        this.dataLabelsEnabled = dataLabelsEnabled;
        return this;
    }

    /**
     * Width of the horizontal grid lines in dp; 0 draws none.
     */
    public AAChartModel yAxisGridLineWidth(float yAxisGridLineWidth) {
        this.yAxisGridLineWidth = yAxisGridLineWidth;
        return this;
    }

    public AAChartModel series(AASeriesElement[] series) {
        this.series = series;
        return this;
    }
}
