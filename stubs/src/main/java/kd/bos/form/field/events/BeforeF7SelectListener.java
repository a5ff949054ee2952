// Stand-in for the host's kd.bos.form.field.events.BeforeF7SelectListener.
package kd.bos.form.field.events;

/**
 * Hears of a lookup before its list opens.
 */
public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent event);
}
