/*
 * Response giving the catalogue of third-party models as a three-level tree: device type, then
 * factory, then model. A model's modelUuid matches the key carried by
 * GetThirdDeviceDetailResBean.ModelBean, so a model picked here can be paired with a detail
 * response. For example, two types with three factories each give six FactoryListBean entries,
 * each reached only through its own type.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

import java.util.List;

/**
 * 第三方设备类型、厂家与型号列表
 */
public class GetThirdDeviceListResBean extends EntityBase222 {
    private List<ModelBaseBean> modelBase;

    public List<ModelBaseBean> getModelBase() {
        return modelBase;
    }

    public void setModelBase(List<ModelBaseBean> modelBase) {
        this.modelBase = modelBase;
    }

    public static class ModelBaseBean {
        /**
         * Type key, with elemTypeName as its readable name.
         */
        private String elemType;
        private String elemTypeName;
        private List<FactoryListBean> factoryList;

        public String getElemType() {
            return elemType;
        }

        public void setElemType(String elemType) {
            this.elemType = elemType;
        }

        public String getElemTypeName() {
            return elemTypeName;
        }

        public void setElemTypeName(String elemTypeName) {
            this.elemTypeName = elemTypeName;
        }

        public List<FactoryListBean> getFactoryList() {
            return factoryList;
        }

        public void setFactoryList(List<FactoryListBean> factoryList) {
            this.factoryList = factoryList;
        }

        /**
         * One factory within a type. Each type has its own list, so the same factoryName can
         * appear again under another type.
         */
        public static class FactoryListBean {
            private String factoryName;
            private List<ModelListBean> modelList;

            public String getFactoryName() {
                return factoryName;
            }

            public void setFactoryName(String factoryName) {
                this.factoryName = factoryName;
            }

            public List<ModelListBean> getModelList() {
                return modelList;
            }

            public void setModelList(List<ModelListBean> modelList) {
                this.modelList = modelList;
            }

            /**
             * One model of this factory.
             */
            public static class ModelListBean {
                /**
                 * The key for the model; modelName is only readable text.
                 */
                private String modelUuid;
                private String modelName;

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

            }
        }
    }
}
