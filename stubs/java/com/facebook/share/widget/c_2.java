// Stand-in for the Facebook SDK's share dialog: shows link content and keeps what it showed.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class c_2 {
    public static final List<ShareLinkContent> shown = new ArrayList<>();

    public c_2(Activity activity) {
    }

    public static boolean c(Class<?> type) {
        return type == ShareLinkContent.class;
    }

    public void b(ShareLinkContent content) {
        shown.add(content);
    }
}
