// Stand-in for the host's kd.bos.entity.datamodel.events.BizDataEventArgs.
package kd.bos.entity.datamodel.events;

/**
 * Raised when a form starts its new data object; a plug-in may hand in its own.
 */
public class BizDataEventArgs {
    private Object dataEntity;

    public Object getDataEntity() {
        return dataEntity;
    }

    public void setDataEntity(Object dataEntity) {
        this.dataEntity = dataEntity;
    }
}
