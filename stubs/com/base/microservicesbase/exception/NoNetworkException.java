// Stand-in for the maker's micro-services base: no network.
package com.base.microservicesbase.exception;

public class NoNetworkException extends Exception {
}
