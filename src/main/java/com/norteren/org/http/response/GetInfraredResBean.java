/*
 * Response bean carrying a list of ModelBaseBean entries in modelBase. Each entry describes a
 * model by element type, names, model value and uuid, plus a selected flag. The list is held by
 * reference and is null until set.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

import java.io.Serializable;
import java.util.List;

public class GetInfraredResBean extends EntityBase222 {


    private List<ModelBaseBean> modelBase;


    public List<ModelBaseBean> getModelBase() {
        return modelBase;
    }

    public void setModelBase(List<ModelBaseBean> modelBase) {
        this.modelBase = modelBase;
    }

    public static class ModelBaseBean implements Serializable {
        /**
         * selected is a primitive boolean, so it starts false and can never be null, unlike the
         * five String fields below, which start null.
         */
        private boolean  selected;  //是否被选中
        private String elemTypeName;
        private String model;
        private String elemType;
        private String modelName;
        private String modelUuid;



        public String getElemType() {
            return elemType;
        }

        public void setElemType(String elemType) {
            this.elemType = elemType;
        }

        public String getModelName() {
            return modelName;
        }

        public void setModelName(String modelName) {
            this.modelName = modelName;
        }

        public String getElemTypeName() {
            return elemTypeName;
        }

        public void setElemTypeName(String elemTypeName) {
            this.elemTypeName = elemTypeName;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getModelUuid() {
            return modelUuid;
        }

        public void setModelUuid(String modelUuid) {
            this.modelUuid = modelUuid;
        }


        /**
         * The getter uses the is-prefix form for a boolean, so under the JavaBeans naming rule
         * this property is seen as selected.
         */
        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
