// Stand-in for the maker's micro-services base: an argument with a wrong value.
package com.base.microservicesbase.exception;

public class InvalidArgumentException extends Exception {
}
