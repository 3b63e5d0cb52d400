/*
 * Checks RuleChecker.verifyConstraints on releases made by Example.release from replacement pairs.
 * A release that is accepted makes the call return true. A refusal is an IllegalStateException
 * whose message must match exactly.
 */
package com.ralnoto.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnoto.Example;

import org.junit.Test;

public class RuleCheckerTest {

    /**
     * If the call returns, fail throws an AssertionError; the catch does not take that, so the
     * test fails with the replacements that were accepted.
     */
    private static void assertRefused(String message, String... replacements) throws Exception {
        try {
            RuleChecker.verifyConstraints(Example.release(replacements));
            fail("accepted: " + String.join(" ", replacements));
        } catch (IllegalStateException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void theExampleReleasePasses() throws Exception {
        assertTrue(RuleChecker.verifyConstraints(Example.release()));
    }

    @Test
    public void tqrScrFcaAndGcaNeedATestLevel() throws Exception {
        // Each pair holds the level written into the XML and the name the message uses; SCR and
        // lowercase fca are both reported as SCR/FCA.
        String[][] levels = {{"TQR", "TQR"}, {"SCR", "SCR/FCA"}, {"fca", "SCR/FCA"}, {"GCA", "GCA"}};
        // Three ways of giving no test level: the value 0, a blank value, or no element at all.
        String[] missingTestLevels = {"<test-level>0</test-level>", "<test-level> </test-level>", ""};
        for (String[] level : levels) {
            String global = "<level>" + level[0] + "</level>";
            for (String testLevel : missingTestLevels) {
                // Replacements come in pairs: the first level becomes the one under test, and test
                // level 2 becomes the missing variant.
                assertRefused("Test level 0 is not allowed with " + level[1] + " availability.",
                    "<level>TQR</level>", global, "<test-level>2</test-level>", testLevel);
            }
            assertTrue(RuleChecker.verifyConstraints(Example.release("<level>TQR</level>", global)));
        }
        // other levels ask for no test level
        assertTrue(RuleChecker.verifyConstraints(
            Example.release("<level>TQR</level>", "<level>SDR</level>", "<test-level>2</test-level>", "")));
    }

    @Test
    public void aHighRiskGcaIsRefused() throws Exception {
        // Lowercase high is refused too, while a HIGH risk on the example release, which is not
        // GCA, passes.
        assertRefused("Risk HIGH is not allowed with GCA availability.",
            "<level>TQR</level>", "<level>GCA</level>", "<risk>LOW</risk>", "<risk>high</risk>");
        assertTrue(RuleChecker.verifyConstraints(Example.release("<risk>LOW</risk>", "<risk>HIGH</risk>")));
    }
}
