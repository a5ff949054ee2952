// Stand-in for the host's kd.bos.dataentity.entity.OrmLocaleValue: a multi-language field's value.
package kd.bos.dataentity.entity;

/**
 * The value a multi-language text field holds in a data object.
 */
public class OrmLocaleValue extends LocaleString {
}
