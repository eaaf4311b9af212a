// Stand-in for jni_zero's @Nullable: the marked value may be null.
package org.jni_zero.internal;

public @interface Nullable {}
