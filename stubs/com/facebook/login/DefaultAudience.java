// Stand-in for the Facebook SDK's DefaultAudience (com.facebook.login): the value the project sets.
package com.facebook.login;

public enum DefaultAudience {
    /**
     * Only FRIENDS; the SDK's enum also has NONE, ONLY_ME and EVERYONE.
     */
    FRIENDS
}
