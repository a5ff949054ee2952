// Stand-in for the host's kd.bos.form.field.events.BeforeF7SelectListener.
package kd.bos.form.field.events;

/**
 * Hears that a base-data field's lookup list is about to open.
 */
public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent event);
}
