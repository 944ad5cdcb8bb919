/*
 * Stand-in for pjsua2's StringVector (the native pjsua2 library is not served here): a list of strings.
 */
package org.pjsip.pjsua2;

public class StringVector extends java.util.ArrayList<String> {

    /**
     * This only empties the list, while pjsua2's delete frees the native vector.
     */
    public void delete() {
        clear();
    }
}
