/*
 * Holds one player feedback message and its reply as plain fields, along with an owner, a
 * conversation id, a sequence number and created and updated times stored as longs. Most fields
 * are public and can be set directly. created and updated are private and reachable only through
 * the private accessors.
 */
package com.daldator.rotatris.models;

/**
 * Models feedback delivered by a player and its reply.
 */
public final class Feedback {
	public String conversationId;
	private long created;
	public String feedback;
	public String objectId;
	public String ownerId;
	public boolean received;
	public String reply;
	public int sequenceNumber;
	private long updated;

	private long getCreated() {
		return created;
	}

	private String getObjectId() {
		return objectId;
	}

	private String getFeedback() {
		return feedback;
	}

	private String getReply() {
		return reply;
	}

	private int getSequenceNumber() {
		return sequenceNumber;
	}

	private long getUpdated() {
		return updated;
	}

	private boolean isReceived() {
		return received;
	}

	private String getOwnerId() {
		return ownerId;
	}

	private String getConversationId() {
		return conversationId;
	}

	private void setReply(String reply) {
		this.reply = reply;
	}

	private void setUpdated(long updated) {
		this.updated = updated;
	}

	private void setCreated(long created) {
		this.created = created;
	}

	private void setConversationId(String conversationId) {
		this.conversationId = conversationId;
	}

	private void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	private void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	private void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	private void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	/**
	 * Takes no argument and can only set the flag to true; received starts as false by field
	 * default.
	 */
	private void setReceived() {
		this.received = true;
	}

}
