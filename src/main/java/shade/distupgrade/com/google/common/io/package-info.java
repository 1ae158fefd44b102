/**
 * Declares package-wide defaults: return values should be checked, and parameters are non-null
 * unless annotated.
 */
@CheckReturnValue
@ParametersAreNonnullByDefault
package shade.distupgrade.com.google.common.io;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
