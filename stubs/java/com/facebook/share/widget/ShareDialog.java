// Stand-in for the Facebook SDK's share dialog: shows link content and keeps what it showed.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    public static final List<ShareLinkContent> shown = new ArrayList<>();

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> type) {
        return type == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        shown.add(content);
    }
}
