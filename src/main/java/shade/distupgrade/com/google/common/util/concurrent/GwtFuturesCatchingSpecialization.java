package shade.distupgrade.com.google.common.util.concurrent;

import shade.distupgrade.com.google.common.annotations.GwtCompatible;

/**
 * GWT emulation of FuturesCatchingSpecialization.
 */
@GwtCompatible(emulated = true)
abstract class GwtFuturesCatchingSpecialization {}
