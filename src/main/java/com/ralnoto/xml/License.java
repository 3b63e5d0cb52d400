/*
 * Pairs each licence constant with a readable title and the address of its text. Both are fixed
 * when the constant is built and are only read through the getters. Because the attribute value is
 * matched to the constant name, renaming a constant changes which attribute values are accepted,
 * while a title can be reworded freely.
 */
package com.ralnoto.xml;

/**
 * Common open-source licences. XStream reads a dependency's license attribute by constant name,
 * e.g. license="APACHE_2_0".
 */
//CHECKSTYLE:OFF
public enum License {
    /**
     * A constant's description is the wording that appears in generated release notes, as
     * DocumentGeneratorMainTest checks for one dependency.
     */
    APACHE_2_0("Apache License 2.0", "https://www.apache.org/licenses/LICENSE-2.0"),
    MIT("MIT License", "https://opensource.org/licenses/MIT"),
    BSD_2_CLAUSE("BSD 2-Clause License", "https://opensource.org/licenses/BSD-2-Clause"),
    BSD_3_CLAUSE("BSD 3-Clause License", "https://opensource.org/licenses/BSD-3-Clause"),
    GPL_2_0("GNU General Public License v2.0", "https://www.gnu.org/licenses/old-licenses/gpl-2.0.html"),
    GPL_3_0("GNU General Public License v3.0", "https://www.gnu.org/licenses/gpl-3.0.html"),
    LGPL_2_1("GNU Lesser General Public License v2.1", "https://www.gnu.org/licenses/old-licenses/lgpl-2.1.html"),
    LGPL_3_0("GNU Lesser General Public License v3.0", "https://www.gnu.org/licenses/lgpl-3.0.html"),
    EPL_2_0("Eclipse Public License 2.0", "https://www.eclipse.org/legal/epl-2.0/"),
    MPL_2_0("Mozilla Public License 2.0", "https://www.mozilla.org/en-US/MPL/2.0/");

    private final String description;

    private final String uri;

    License(String description, String uri) {
        this.description = description;
        this.uri = uri;
    }

    public String getDescription() {
        return description;
    }

    public String getUri() {
        return uri;
    }
}
