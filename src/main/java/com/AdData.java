package com;

import android.graphics.Bitmap;

/**
 * One house promotion as PromoteManager returns it: image, title, description and package.
 */
public final class AdData {
    /**
     * The image shown on the promotion card; MainActivity also shows title and opens pkg on a tap.
     */
    public final Bitmap bitmap;
    public final String title;
    public final String des;
    public final String pkg;

    public AdData(Bitmap bitmap, String title, String des, String pkg) {
        this.bitmap = bitmap;
        this.title = title;
        this.des = des;
        this.pkg = pkg;
    }
}
