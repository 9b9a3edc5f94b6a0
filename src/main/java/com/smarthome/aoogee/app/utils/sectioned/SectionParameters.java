/*
 * Immutable pair of layout ids for a Section, created only through builder().
 */
package com.smarthome.aoogee.app.utils.sectioned;

/**
 * Section的布局参数：条目布局和头部布局
 */
public class SectionParameters {

    /**
     * Package-private and final: readable by code in this package and fixed once build() runs.
     */
    final int itemResourceId;
    final int headerResourceId;

    /**
     * Copies the builder's current values, so later builder calls do not change an instance that
     * is already built.
     */
    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int itemResourceId;
        /**
         * Ids that are never set stay 0.
         */
        private int headerResourceId;

        public Builder itemResourceId(int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
