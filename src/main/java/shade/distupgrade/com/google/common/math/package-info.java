/**
 * Sets package-wide defaults: parameters are non-null unless annotated, and return values should
 * be checked.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
package shade.distupgrade.com.google.common.math;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
