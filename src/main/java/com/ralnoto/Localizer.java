/*
 * Looks up messages by key in the bundle/Messages resource bundle, loaded once for en_US on first
 * use, and can fill the message's placeholders through one shared MessageFormat.
 */
package com.ralnoto;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class Localizer {
	private static ResourceBundle messages;
	private static MessageFormat messageFormat;

	private Localizer() {

	}

	public static String localize(String key) {
		ensureMessages();
		// A key missing from the bundle makes getString throw MissingResourceException.
		return messages.getString(key);
	}

	public static String localize(String key, Object[] args) {
		ensureMessages();
		if (args == null) {
			return localize(key);
		} else {
			String pattern = localize(key);
			messageFormat.applyPattern(pattern);
			try {
				return messageFormat.format(args);
			} catch (RuntimeException e) {
				// If formatting the pattern fails at runtime, the bare key is returned instead of
				// an exception.
				return key;
			}
		}
	}

	private static void ensureMessages() {
		if (messages == null) {
			Locale currentLocale = new Locale("en", "US");
			messages = ResourceBundle.getBundle("bundle/Messages", currentLocale);
			messageFormat = new MessageFormat("", currentLocale);
		}
	}
}
