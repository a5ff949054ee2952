// Stand-in for the host's kd.bos.form.FormConfig: a form's configuration as its definition gives it.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

/**
 * A form's caption, as its definition names it.
 */
public class FormConfig {
    private final LocaleString caption;

    public FormConfig(LocaleString caption) {
        this.caption = caption;
    }

    public LocaleString getCaption() {
        return caption;
    }
}
