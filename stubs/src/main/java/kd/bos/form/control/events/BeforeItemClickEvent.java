// Stand-in for the host's kd.bos.form.control.events.BeforeItemClickEvent.
package kd.bos.form.control.events;

/**
 * Raised before a toolbar item's click; a plug-in may cancel the click.
 */
public class BeforeItemClickEvent extends ItemClickEvent {
    private boolean cancel;

    public BeforeItemClickEvent(Object source, String itemKey) {
        super(source, itemKey);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
