package com.drararix.commons.db;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL text helpers for the PostgreSQL family: identifier quoting and splitting of lists.
 */
public final class DBUtils
{
	private DBUtils()
	{
	}

	/**
	 * Quotes an identifier as the PostgreSQL family's quote_ident does: a name made of lower-case
	 * letters, digits, '_' and '$' (starting with a letter or '_') that is not a keyword comes back
	 * as it is; any other name is put in double quotes, with each double quote inside doubled.
	 * Null comes back as null.
	 */
	public static String quoteIdentifier(String identifier)
	{
		if (identifier == null)
			return null;
		if (isPlainIdentifier(identifier) && !Keywords.isKeyword(identifier))
			return identifier;
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}

	private static boolean isPlainIdentifier(String identifier)
	{
		if (identifier.isEmpty())
			return false;
		char first = identifier.charAt(0);
		if (!((first >= 'a' && first <= 'z') || first == '_'))
			return false;
		for (int i = 1; i < identifier.length(); i++)
		{
			char c = identifier.charAt(i);
			if (!((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '$'))
				return false;
		}
		return true;
	}

	/**
	 * Splits a list such as the argument defaults of a function,
	 * 1, 'a, b'::text, ARRAY[1, 2], at each delimiter that is outside quotes and outside
	 * parentheses or brackets. Inside quotes a doubled quote character stands for itself. Each part
	 * is trimmed; null gives an empty array.
	 *
	 * @param text the text to split
	 * @param delim the delimiter, e.g. ','
	 * @param quote the quote character, e.g. '\''
	 */
	public static String[] split(String text, char delim, char quote)
	{
		if (text == null)
			return new String[0];

		List<String> parts = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		boolean inQuotes = false;
		int depth = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == quote)
			{
				// A doubled quote inside quotes is part of the value; the loop copies both.
				inQuotes = !inQuotes;
			}
			else if (!inQuotes)
			{
				if (c == '(' || c == '[')
					depth++;
				else if ((c == ')' || c == ']') && depth > 0)
					depth--;
				else if (c == delim && depth == 0)
				{
					parts.add(current.toString().trim());
					current.setLength(0);
					continue;
				}
			}
			current.append(c);
		}
		parts.add(current.toString().trim());
		return parts.toArray(new String[0]);
	}
}
