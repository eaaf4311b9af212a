// Stand-in for jni_zero's @CheckDiscard: marks generated classes that release builds must strip.
package org.jni_zero;

public @interface CheckDiscard {
    String value();
}
