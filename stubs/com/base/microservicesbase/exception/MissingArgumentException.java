// Stand-in for the maker's micro-services base: a missing argument.
package com.base.microservicesbase.exception;

public class MissingArgumentException extends Exception {
}
