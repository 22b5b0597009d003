// Stand-in for the JPush SDK's local notification.
package cn.jpush.android.data;

/**
 * Plain holder of title, content and id, read back as set.
 */
public class JPushLocalNotification {
    private String title;
    private String content;
    private long notificationId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }
}
