// Stand-in for the HR base layer's kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil.
package kd.hr.hbp.business.service.complexobj.util;

/**
 * Looks up entity types for the complex-object services; the stand-in's callers only hand it on.
 */
public class MainEntityTypeUtil {
}
