/**
 * Declares a package-wide default that parameters are non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package shade.distupgrade.com.google.common.net;

import javax.annotation.ParametersAreNonnullByDefault;
