// Stand-in for the maker's GDPR SDK: hears whether the user has agreed.
package com.cs.bd.gdpr.core.a_2;

public interface b {
    void a(boolean hasAgree);
}
