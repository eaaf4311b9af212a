// Stand-in for jni_zero's JniTestInstanceHolder: holds a test's replacement of a Natives interface.
package org.jni_zero;

public class JniTestInstanceHolder {
    public Object value;

    public static JniTestInstanceHolder create() {
        return new JniTestInstanceHolder();
    }
}
