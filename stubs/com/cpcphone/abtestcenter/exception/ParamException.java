// Stand-in for the maker's A/B test SDK: a request with missing parameters.
package com.cpcphone.abtestcenter.exception;

public class ParamException extends Exception {
    public ParamException(String message) {
        super(message);
    }
}
