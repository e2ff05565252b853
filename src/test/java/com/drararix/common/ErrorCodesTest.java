package com.drararix.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drararix.i18n.ResourceHandler;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * ErrorCodes.getMessage: code key to message key (ErrorCodes.properties) to text (ResourceHandler).
 */
class ErrorCodesTest
{
	/**
	 * The "MTK-nnnnn:" prefix comes only when asked for, and the parameters fill the placeholders;
	 * a placeholder without a parameter is left out and the text trimmed.
	 */
	@Test
	void messageWithAndWithoutCodePrefix()
	{
		Object[] range = new Object[] { 0, 50 };
		assertEquals("The connection retry count must be between 0 and 50.",
				ErrorCodes.getMessage(ErrorCodes.Code.ERR_INVALID_CONN_RETRY_COUNT, range));
		assertEquals("MTK-10073:The connection retry count must be between 0 and 50.",
				ErrorCodes.getMessage(ErrorCodes.Code.ERR_INVALID_CONN_RETRY_COUNT, range, true));
		assertEquals("MTK-11009:Cannot connect to the EnterpriseDB database.",
				ErrorCodes.getMessage(ErrorCodes.Code.ERR_DATABASE_CONNECTION,
						new Object[] { MTKConstants.DATABASE_TYPE.ENTERPRISEDB.getString() }, true));

		assertEquals("Error copying tables.", ErrorCodes.getMessage(ErrorCodes.Code.ERR_IN_COPY_TABLES));
		assertEquals("MTK-17003:Error copying tables.", ErrorCodes.getMessage(ErrorCodes.Code.ERR_IN_COPY_TABLES, true));
		assertEquals("MTK-02001:Run the program with the -help option to see the available options.",
				ErrorCodes.getMessage(ErrorCodes.Code.WRN_RUN_MTK_HELP, true));

		// A message key the bundle does not hold comes back as the key itself.
		assertEquals("NO_SUCH_MESSAGE_KEY", ResourceHandler.getValue("NO_SUCH_MESSAGE_KEY", (Object[]) null));
	}

	/**
	 * Every code has its own key, a message key in ErrorCodes.properties and a text in the bundle,
	 * so no code resolves to an empty text or to a bare message key.
	 */
	@Test
	void everyCodeResolvesToText()
	{
		Set<String> keys = new HashSet<>();
		for (ErrorCodes.Code code : ErrorCodes.Code.values())
		{
			assertTrue(keys.add(code.getKey()), "key used twice: " + code.getKey());
			String msgKey = ErrorCodes.getInstance().getProperty(code.getKey());
			assertNotNull(msgKey, "no entry in ErrorCodes.properties for " + code + " (" + code.getKey() + ")");
			String text = ErrorCodes.getMessage(code);
			assertFalse(text.isEmpty(), "empty text for " + code);
			assertNotEquals(msgKey, text, "no text in the bundle for " + msgKey);
			assertEquals(code.getMTKCode() + text, ErrorCodes.getMessage(code, true));
		}
	}
}
