package com.drararix.schema.metadata;

/**
 * An advanced queue: its name and type, the queue table that stores it, the payload type of its
 * messages and its owner.
 */
public class AdvancedQueue extends DBObject {
	private String queueType = null;
	private String queueName = null;
	private String queueTable = null;
	private String queueMessageType = null;
	private String owner = null;

	public AdvancedQueue() {
	}

	/**
	 * @param queueType the catalog's queue type, e.g. NORMAL_QUEUE
	 */
	public void setQueueType(String queueType) {
		this.queueType = queueType;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public String getQueueTable() {
		return queueTable;
	}

	public void setQueueTable(String queueTable) {
		this.queueTable = queueTable;
	}

	/**
	 * @return the payload type of the queue's messages
	 */
	public String getQueueMessageType() {
		return queueMessageType;
	}

	public void setQueueMessageType(String queueMessageType) {
		this.queueMessageType = queueMessageType;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.drararix.schema.metadata.DBObject#getName()
	 */
	@Override
	public String getName() {
		return queueName;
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

	/**
	 * The owner of the queue.
	 */
	@Override
	public String getSchema() {
		return owner;
	}
}
