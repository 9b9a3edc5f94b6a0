/*
 * Fluent holder for one chart series: each setter stores its argument and returns the same
 * instance, so new AASeriesElement().name("A").data(values) builds it in one expression.
 */
package com.smarthome.aoogee.AAChartCoreLib.AAChartCreator;

/**
 * One data series of a chart: a name and one value per category (numbers; null for none).
 */
public class AASeriesElement {
    String name;
    Object[] data;

    public AASeriesElement name(String name) {
        this.name = name;
        return this;
    }

    public AASeriesElement data(Object[] data) {
        this.data = data;
        return this;
    }
}
