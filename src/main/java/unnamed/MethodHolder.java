/*
 * Holds three reflective Method references in public mutable fields; the no-argument constructor
 * leaves all three null.
 */
package unnamed;

import java.lang.reflect.Method;

public final class MethodHolder {
    public Method primaryMethod;
    public Method secondaryMethod;
    public Method tertiaryMethod;

    public MethodHolder(Method primaryMethod, Method secondaryMethod, Method tertiaryMethod) {
        this.primaryMethod = primaryMethod;
        this.secondaryMethod = secondaryMethod;
        this.tertiaryMethod = tertiaryMethod;
    }

    public MethodHolder() {}
}
