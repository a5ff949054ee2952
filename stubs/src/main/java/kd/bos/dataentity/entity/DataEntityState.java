// Stand-in for the host's kd.bos.dataentity.entity.DataEntityState.
package kd.bos.dataentity.entity;

/**
 * The state of a data object: whether it was read from the database.
 */
public class DataEntityState {
    private boolean fromDatabase;

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }
}
