/*
 * Checks a release's first part release against availability rules. verifyConstraints puts three
 * anonymous Rule objects on a MasterclawConstraints chain and returns what the chain's verify
 * returns. Each rule reads the global availability levels and the test level of that part release.
 * A rule throws IllegalStateException with a localized message when a combination is not allowed,
 * and returns true otherwise.
 */
package com.ralnoto.rule;

import com.ralnoto.Localizer;
import com.ralnoto.xml.Global;
import com.ralnoto.xml.PartRelease;
import com.ralnoto.xml.Release;

public class RuleChecker {

    /**
     * The release is captured by each rule, so the rules read it when the chain calls them and not
     * when they are added.
     */
    public static boolean verifyConstraints(final Release release) throws Exception {
        Chain c = new MasterclawConstraints();
        c.addRule(new Rule() {
            @Override
            public boolean verify() throws Exception {
                boolean isTqr = false;
                // Only the first entry of the part release list is examined; any others are
                // ignored by this rule and the two below.
                PartRelease partRelease = release.getPartReleases().get(0);

                // Level matching ignores case, so "tqr" and "TQR" both set the flag; the loop
                // stops at the first match.
                for (Global global : partRelease.getGlobalAvailabilities()) {
                    if ( "TQR".equalsIgnoreCase(global.getLevel()) ) {
                        isTqr = true;
                        break;
                    }

                }

                if ( isTqr ) {
                    String testLevel = partRelease.getTestLevel();
                    // A test level counts as missing when it is null, empty or whitespace after
                    // trimming, or equal to "0"; for example "" and "  " both fail, while "2"
                    // passes.
                    if (testLevel == null ||
                        testLevel.trim().isEmpty() ||
                        "0".equalsIgnoreCase(testLevel) ) {
                        String[] args = {"0", "TQR"};
                        throw new IllegalStateException(
                            Localizer.localize("Messages.Rule.LevelAndAvailability", args));
                    }
                }

                return true;
            }
        });

        // Same test-level check as the first rule, triggered by an SCR or an FCA global level.
        c.addRule(new Rule() {
            @Override
            public boolean verify() throws Exception {
                boolean isScrFca = false;
                PartRelease partRelease = release.getPartReleases().get(0);

                for (Global global : partRelease.getGlobalAvailabilities()) {
                    if ( "SCR".equalsIgnoreCase(global.getLevel())
                        || "FCA".equalsIgnoreCase(global.getLevel())) {
                        isScrFca = true;
                        break;
                    }
                }

                if ( isScrFca ) {
                    String testLevel = partRelease.getTestLevel();
                    if (testLevel == null ||
                        testLevel.trim().isEmpty() ||
                        "0".equalsIgnoreCase(testLevel) ) {
                        String[] args = {"0", "SCR/FCA"};
                        throw new IllegalStateException(
                            Localizer.localize("Messages.Rule.LevelAndAvailability", args));
                    }
                }

                return true;
            }
        });

        // For GCA this rule also rejects a HIGH risk, and then requires a test level as the other
        // rules do.
        c.addRule(new Rule() {
            @Override
            public boolean verify() throws Exception {
                boolean isGca = false;
                PartRelease partRelease = release.getPartReleases().get(0);

                for (Global global : partRelease.getGlobalAvailabilities()) {
                    if ( "GCA".equalsIgnoreCase(global.getLevel()) ) {
                        isGca = true;
                        String risk = global.getRisk();
                        // The risk is checked on every GCA entry and the loop does not break, so
                        // any GCA entry with HIGH risk throws before the test level is looked at.
                        if (risk != null && "HIGH".equalsIgnoreCase(risk)) {
                            String[] args = {"HIGH", "GCA"};
                            throw new IllegalStateException(
                                Localizer.localize("Messages.Rule.RiskAndAvailability", args));
                        }
                    }
                }

                if (isGca) {
                    String testLevel = partRelease.getTestLevel();
                    if (testLevel == null ||
                        testLevel.trim().isEmpty() ||
                        "0".equalsIgnoreCase(testLevel) ) {
                        String[] args = {"0", "GCA"};
                        throw new IllegalStateException(
                            Localizer.localize("Messages.Rule.LevelAndAvailability", args));
                    }
                }

                return true;
            }
        });

        // Each rule added here returns true or throws, so a false result can only come from the
        // chain itself.
        return c.verify();
    }

}
