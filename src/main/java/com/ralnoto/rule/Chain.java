/*
 * Collects rules through addRule, then checks them together in verify.
 */
package com.ralnoto.rule;

//CHECKSTYLE:OFF
public interface Chain {
public void addRule(Rule rule);

public boolean verify() throws Exception;
}
