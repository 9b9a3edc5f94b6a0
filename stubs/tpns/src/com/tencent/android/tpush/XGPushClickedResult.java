// Stand-in for the Tencent push SDK (TPNS, not served here): a notification the user tapped.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private String title;
    private String content;
    private String customContent;
    private String activityName;

    XGPushClickedResult(String title, String content, String customContent, String activityName) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
        this.activityName = activityName;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public String getActivityName() {
        return activityName;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult{" + "title=" + title + ", content=" + content + ", customContent=" + customContent + ", activityName=" + activityName + "}";
    }
}
