// Stand-in for the host's kd.bos.service.operation.OperationServiceImpl.
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Runs an entity's operation on data objects in this process. The stand-in's entities have no
 * operation plug-ins, so an operation that does nothing of its own (donothing_*) just succeeds.
 */
public class OperationServiceImpl {
    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities, OperateOption option) {
        return new OperationResult();
    }
}
