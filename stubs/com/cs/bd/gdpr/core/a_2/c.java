// Stand-in for the maker's GDPR SDK: hears the result of an agree or refuse call and the choice.
package com.cs.bd.gdpr.core.a_2;

public interface c {
    void a(int result, boolean agree);
}
