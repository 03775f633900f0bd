// Stand-in for Getui push SDK (com.igexin.sdk, not served here): only the members this app calls.
package com.igexin.sdk.message;

/** A notification message: task and message ids with its payload text. */
public class GTNotificationMessage {
    private final String taskId;
    private final String messageId;
    private final String payload;

    public GTNotificationMessage(String taskId, String messageId, String payload) {
        this.taskId = taskId;
        this.messageId = messageId;
        this.payload = payload;
    }

    public String getTaskId() { return taskId; }

    public String getMessageId() { return messageId; }

    public String getPayload() { return payload; }
}
