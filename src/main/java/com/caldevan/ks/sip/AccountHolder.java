/*
 * Public, non-final fields that start empty; callers fill the config and append entries directly.
 */
package com.caldevan.ks.sip;

import org.pjsip.pjsua2.AccountConfig;

import java.util.ArrayList;

/**
 * An account's configuration and the entries (SIP URIs) its account is given.
 */
public class AccountHolder {
    public AccountConfig accountConfig = new AccountConfig();
    public ArrayList<String> entries = new ArrayList<>();
}
