/*
 * Response describing one third-party model as a tree of nested options. Under the model, each
 * selectData entry is identified by its realSn. Each entry offers control types, each control type
 * offers interface types, and each interface type offers dchanList options. Every option pairs a
 * label with a value, and each list belongs only to its parent. For example, with two realSn
 * entries each holding two control types, picking the second entry means only its own
 * ctrlTypeList, and the interface and dchan options below it, are valid.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

import java.util.List;

/**
 * 第三方设备型号详情：可选网关、控制方式、接口类型与通道
 */
public class GetThirdDeviceDetailResBean extends EntityBase222 {
    private ModelBean model;

    public ModelBean getModel() {
        return model;
    }

    public void setModel(ModelBean model) {
        this.model = model;
    }

    /**
     * The single model described. The option tree hangs from selectData, and the other fields are
     * plain strings.
     */
    public static class ModelBean {
        private String modelUuid;
        private String modelName;
        private String addr1Name;
        private String addr2Name;
        /**
         * A string rather than a boolean, so any check on it is a text comparison.
         */
        private String dchanExistStr;
        /**
         * Left null until set, so code that walks the tree checks each level for null.
         */
        private List<SelectDataBean> selectData;

        public String getModelUuid() {
            return modelUuid;
        }

        public void setModelUuid(String modelUuid) {
            this.modelUuid = modelUuid;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getAddr1Name() {
            return addr1Name;
        }

        public void setAddr1Name(String addr1Name) {
            this.addr1Name = addr1Name;
        }

        public String getAddr2Name() {
            return addr2Name;
        }

        public void setAddr2Name(String addr2Name) {
            this.addr2Name = addr2Name;
        }

        public String getDchanExistStr() {
            return dchanExistStr;
        }

        public void setDchanExistStr(String dchanExistStr) {
            this.dchanExistStr = dchanExistStr;
        }

        public List<SelectDataBean> getSelectData() {
            return selectData;
        }

        public void setSelectData(List<SelectDataBean> selectData) {
            this.selectData = selectData;
        }

        /**
         * One branch of the tree per realSn. Everything below it applies only to this entry.
         */
        public static class SelectDataBean {
            private String realSn;
            /**
             * Control type options available under this realSn only.
             */
            private List<CtrlTypeListBean> ctrlTypeList;

            public String getRealSn() {
                return realSn;
            }

            public void setRealSn(String realSn) {
                this.realSn = realSn;
            }

            public List<CtrlTypeListBean> getCtrlTypeList() {
                return ctrlTypeList;
            }

            public void setCtrlTypeList(List<CtrlTypeListBean> ctrlTypeList) {
                this.ctrlTypeList = ctrlTypeList;
            }

            /**
             * A control type option. label and value are kept apart, so code that matches on value
             * is unaffected by a change of label.
             */
            public static class CtrlTypeListBean {
                private String label;
                private String value;
                /**
                 * Interface type options valid only under this control type.
                 */
                private List<InterTypeListBean> interTypeList;

                public String getLabel() {
                    return label;
                }

                public void setLabel(String label) {
                    this.label = label;
                }

                public String getValue() {
                    return value;
                }

                public void setValue(String value) {
                    this.value = value;
                }

                public List<InterTypeListBean> getInterTypeList() {
                    return interTypeList;
                }

                public void setInterTypeList(List<InterTypeListBean> interTypeList) {
                    this.interTypeList = interTypeList;
                }

                /**
                 * An interface type option, with the same label and value pairing as the level
                 * above.
                 */
                public static class InterTypeListBean {
                    private String label;
                    private String value;
                    /**
                     * dchanList options valid only under this interface type. Not initialized
                     * here, so it stays null until set.
                     */
                    private List<DchanListBean> dchanList;

                    public String getLabel() {
                        return label;
                    }

                    public void setLabel(String label) {
                        this.label = label;
                    }

                    public String getValue() {
                        return value;
                    }

                    public void setValue(String value) {
                        this.value = value;
                    }

                    public List<DchanListBean> getDchanList() {
                        return dchanList;
                    }

                    public void setDchanList(List<DchanListBean> dchanList) {
                        this.dchanList = dchanList;
                    }

                    /**
                     * Leaf of the tree: a label and value pair with no children.
                     */
                    public static class DchanListBean {
                        private String label;
                        private String value;

                        public String getLabel() {
                            return label;
                        }

                        public void setLabel(String label) {
                            this.label = label;
                        }

                        public String getValue() {
                            return value;
                        }

                        public void setValue(String value) {
                            this.value = value;
                        }

                    }
                }
            }
        }
    }
}
