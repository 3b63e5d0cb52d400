/*
 * A single check whose verify returns a boolean and may throw.
 */
package com.ralnoto.rule;

//CHECKSTYLE:OFF
public interface Rule {
public boolean verify() throws Exception;
}
