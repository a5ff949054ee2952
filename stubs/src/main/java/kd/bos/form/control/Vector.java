// Stand-in for the host's kd.bos.form.control.Vector: an icon control.
package kd.bos.form.control;

public class Vector extends Control {
    public void setFontClass(String fontClass) {
        recordChange("fontClass", fontClass, "font " + fontClass);
    }
}
