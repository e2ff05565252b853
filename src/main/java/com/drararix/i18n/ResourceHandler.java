package com.drararix.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the user-visible message texts from the bundle com/drararix/i18n/Messages.properties and
 * fills in their {0}, {1}, ... placeholders.
 */
public final class ResourceHandler
{
	private static final String BUNDLE_NAME = "com.drararix.i18n.Messages";

	/**
	 * A MessageFormat placeholder, e.g. {0} or {1,number,#}; group 1 is its argument index.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)(,[^}]*)?\\}");

	private static ResourceBundle bundle = null;

	private ResourceHandler()
	{
	}

	private static synchronized ResourceBundle getBundle()
	{
		if (bundle == null)
			bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault());
		return bundle;
	}

	/**
	 * Returns the text of the message key with the parameters put in for its placeholders, as
	 * MessageFormat does. A placeholder without a parameter is left out, so one text serves callers
	 * that pass fewer parameters. A key missing from the bundle comes back as the key itself, and a
	 * null key as an empty string.
	 *
	 * @param key the message key, e.g. INFO_MIGRATED_ROWS
	 * @param params the values for {0}, {1}, ...; may be null
	 */
	public static String getValue(String key, Object... params)
	{
		if (key == null)
			return "";

		String pattern;
		try
		{
			pattern = getBundle().getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}

		int count = (params == null) ? 0 : params.length;
		StringBuffer sb = new StringBuffer();
		Matcher m = PLACEHOLDER.matcher(pattern);
		while (m.find())
		{
			int index = Integer.parseInt(m.group(1));
			m.appendReplacement(sb, index < count ? Matcher.quoteReplacement(m.group()) : "");
		}
		m.appendTail(sb);

		String text = new MessageFormat(sb.toString(), Locale.getDefault())
				.format(params == null ? new Object[0] : params);
		return (sb.length() < pattern.length()) ? text.trim() : text;
	}
}
