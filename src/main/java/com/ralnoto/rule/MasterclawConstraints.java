package com.ralnoto.rule;

import java.util.ArrayList;
import java.util.List;

/**
 * The chain of release rules. Rules run in the order they were added; an exception thrown by a
 * rule passes through.
 */
public class MasterclawConstraints implements Chain {
    private final List<Rule> rules = new ArrayList<>();

    @Override
    public void addRule(Rule rule) {
        rules.add(rule);
    }

    /**
     * Runs every rule, also after one answered false, and answers true when all hold.
     */
    @Override
    public boolean verify() throws Exception {
        boolean result = true;
        for (Rule rule : rules) {
            result &= rule.verify();
        }
        return result;
    }
}
