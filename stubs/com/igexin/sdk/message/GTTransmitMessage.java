// Stand-in for Getui push SDK (com.igexin.sdk, not served here): only the members this app calls.
package com.igexin.sdk.message;

/** A pass-through message: task and message ids with a raw payload. */
public class GTTransmitMessage {
    private final String taskId;
    private final String messageId;
    private final byte[] payload;

    public GTTransmitMessage(String taskId, String messageId, byte[] payload) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getTaskId() { return taskId; }

    public String getMessageId() { return messageId; }

    public byte[] getPayload() { return payload; }
}
