/*
 * Stand-in for pjsua2's pjsip_transport_type_e (the native pjsua2 library is not served here): transport types; the stand-in has UDP.
 */
package org.pjsip.pjsua2;

public enum pjsip_transport_type_e {
    /**
     * This has UDP alone, with no swigValue, while pjsua2's enum also has TCP, TLS and other
     * transports.
     */
    PJSIP_TRANSPORT_UDP
}
