// Stand-in for the Facebook SDK's LoginBehavior (com.facebook.login): the value the project sets.
package com.facebook.login;

public enum LoginBehavior {
    /**
     * Only this value; the SDK's enum has further login behaviors.
     */
    NATIVE_WITH_FALLBACK
}
