/*
 * Plain state for one such record, read and written only through its getters and setters. The
 * number and name from the file sit beside the id and name of the matched stored record, with one
 * flag each for whether number and name agree. The id type starts as "long", both flags start
 * false, and the source function is null until set.
 */
package kd.hr.hrptmc.business.imp.model;

import kd.bos.dataentity.resource.ResManager;

/**
 * A base-data record that imported records refer to and the store lacks under its id, or holds
 * there with another number or name: the referenced entity, the number and name the file gives,
 * and the stored record it is matched to.
 */
public class ReportImportBaseDataBo {

    private String baseDataNum;

    private String originNumber;

    private String originName;

    private String currentId;

    private String currentName;

    private String idType = "long";

    /**
     * Starts FALSE and stays so until setNumberMatched is called; nameMatched below follows the
     * same rule.
     */
    private Boolean numberMatched = Boolean.FALSE;

    private Boolean nameMatched = Boolean.FALSE;

    private FromFunction fromFunction;

    /**
     * Where the imported reference comes from.
     */
    public enum FromFunction {
        /**
         * The only constant; it carries the default display text and the resource id that getName
         * localizes.
         */
        ANALYSEOBJECT("分析对象", "ReportImportBaseDataBo_0");

        private final String name;
        private final String resourceId;

        FromFunction(String name, String resourceId) {
            this.name = name;
            this.resourceId = resourceId;
        }

        /**
         * Looks up the display text in the hrmp-hrptmc-business resources by resourceId, passing
         * the constant's built-in text as the default, so the result depends on the current
         * language.
         */
        public String getName() {
            return ResManager.loadKDString(name, resourceId, "hrmp-hrptmc-business");
        }
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }

    public String getOriginNumber() {
        return originNumber;
    }

    public void setOriginNumber(String originNumber) {
        this.originNumber = originNumber;
    }

    public String getOriginName() {
        return originName;
    }

    public void setOriginName(String originName) {
        this.originName = originName;
    }

    public String getCurrentId() {
        return currentId;
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    public String getCurrentName() {
        return currentName;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public Boolean getNumberMatched() {
        return numberMatched;
    }

    public void setNumberMatched(Boolean numberMatched) {
        this.numberMatched = numberMatched;
    }

    public Boolean getNameMatched() {
        return nameMatched;
    }

    public void setNameMatched(Boolean nameMatched) {
        this.nameMatched = nameMatched;
    }

    public FromFunction getFromFunction() {
        return fromFunction;
    }

    public void setFromFunction(FromFunction fromFunction) {
        this.fromFunction = fromFunction;
    }
}
