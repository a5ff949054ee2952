// Stand-in for the host's kd.bos.form.MessageBoxResult.
package kd.bos.form;

/**
 * The button a user closed a message box with.
 */
public enum MessageBoxResult {
    Yes(6), No(7), Cancel(2);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
