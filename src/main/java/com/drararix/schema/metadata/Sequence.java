package com.drararix.schema.metadata;

import com.drararix.Utility;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A sequence with its range, increment, last number, cache size and cycle flag. The bounds and
 * numbers are kept as BigInteger, since Oracle allows values beyond the range of a long.
 */
public class Sequence extends DBObject {
	private String seqName = null;
	private String schemaName = null;
	private boolean caseSensitive = false;

	private BigInteger minVal = BigInteger.ONE;
	private BigInteger maxVal = BigInteger.valueOf(Long.MAX_VALUE);
	private BigInteger increment = BigInteger.ONE;
	private BigInteger lastNumber = BigInteger.ONE;
	private long cacheSize = 1;
	private boolean cycle = false;

	/**
	 * The data type of a PostgreSQL-family sequence, e.g. integer; null when the reader gives none.
	 */
	private String dataType = null;

	public Sequence(String name, String schema, boolean caseSensitive) {
		this.seqName = name;
		this.schemaName = schema;
		this.caseSensitive = caseSensitive;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getName()
	 */
	@Override
	public String getName() {
		return seqName;
	}

	/**
	 * Returns the name, double-quoted when asked for and the name is case sensitive. A name that
	 * is already enclosed in double quotes is returned as it is.
	 */
	public String getName(boolean quoted) {
		if (quoted && caseSensitive && seqName != null && !Utility.isDoubleQuoteEnclosed(seqName)) {
			return "\"" + seqName + "\"";
		}
		return seqName;
	}

	/**
	 * Sets the bounds from their decimal text, e.g. "1" and "9999999999999999999999999999".
	 * Exponent forms such as "1E+28" are accepted too.
	 */
	public void setRange(String minVal, String maxVal) {
		this.minVal = toBigInteger(minVal);
		this.maxVal = toBigInteger(maxVal);
	}

	public void setIncrement(String increment) {
		this.increment = toBigInteger(increment);
	}

	public void setLastNumber(String lastNumber) {
		this.lastNumber = toBigInteger(lastNumber);
	}

	public void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}

	/**
	 * Y (Oracle's CYCLE_FLAG) and t (PostgreSQL's boolean), in any case, mean the sequence cycles;
	 * any other value, or null, means it does not.
	 */
	public void setCycleFlag(String cycleFlag) {
		this.cycle = "Y".equalsIgnoreCase(cycleFlag) || "T".equalsIgnoreCase(cycleFlag);
	}

	public BigInteger getMinVal() {
		return minVal;
	}

	public BigInteger getMaxVal() {
		return maxVal;
	}

	/**
	 * The start value of a new sequence: the minimum for an ascending sequence, the maximum for
	 * a descending one. The current position is carried by getLastNumber.
	 */
	public BigInteger getStartVal() {
		return increment.signum() < 0 ? maxVal : minVal;
	}

	public BigInteger getIncrement() {
		return increment;
	}

	public BigInteger getLastNumber() {
		return lastNumber;
	}

	public long getCacheSize() {
		return cacheSize;
	}

	public boolean isCycle() {
		return cycle;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getParent()
	 */
	@Override
	public DBObject getParent() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getSchema()
	 */
	@Override
	public String getSchema() {
		return schemaName;
	}

	private static BigInteger toBigInteger(String value) {
		return new BigDecimal(value.trim()).toBigInteger();
	}
}
