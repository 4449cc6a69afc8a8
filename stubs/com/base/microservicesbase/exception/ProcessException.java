// Stand-in for the maker's micro-services base: a request that could not be processed.
package com.base.microservicesbase.exception;

public class ProcessException extends Exception {
}
