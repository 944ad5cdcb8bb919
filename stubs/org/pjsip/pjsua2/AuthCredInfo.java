/*
 * Stand-in for pjsua2's AuthCredInfo (the native pjsua2 library is not served here): one digest
 * credential; data type 0 means data is the plain password.
 */
package org.pjsip.pjsua2;

public class AuthCredInfo {
    private final String scheme;
    private final String realm;
    private final String username;
    private final int dataType;
    private final String data;

    public AuthCredInfo(String scheme, String realm, String username, int dataType, String data) {
        this.scheme = scheme;
        this.realm = realm;
        this.username = username;
        this.dataType = dataType;
        this.data = data;
    }

    /**
     * Whether this credential answers a challenge from the realm ("*" answers any).
     */
    boolean matches(String challengeRealm) {
        // A credential of data type 1, a pre-hashed digest that pjsip accepts, never matches in
        // this stub.
        return "digest".equalsIgnoreCase(scheme) && dataType == 0 && ("*".equals(realm) || realm.equals(challengeRealm));
    }

    String getUsername() {
        return username;
    }

    String getData() {
        return data;
    }
}
