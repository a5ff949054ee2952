// Stand-in for the HR base layer's kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport: marks code left out of coverage.
package kd.hr.hbp.business.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a method that coverage reports leave out.
 */
@Retention(RetentionPolicy.CLASS)
public @interface ExcludeFromJacocoGeneratedReport {
}
