// Stand-in for jni_zero's @NullUnmarked: nullness is not stated in the marked code.
package org.jni_zero.internal;

public @interface NullUnmarked {}
