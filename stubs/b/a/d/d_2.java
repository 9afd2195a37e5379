/*
 * Stand-in for AQuery's BitmapAjaxCallback (com.androidquery.callback, 0.25.9) under its obfuscated
 * name: the library's callback(url, view, bitmap, status) is handed on to a(url, view, bitmap, status).
 */
package b.a.d;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

public abstract class d_2 extends BitmapAjaxCallback implements a_2<Bitmap, d_2> {

    public abstract void a(String url, ImageView imageView, Bitmap bitmap, c_2 status);

    @Override
    protected void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
        a(url, imageView, bitmap, new c_2(status.getCode(), status.getMessage()));
    }

    /** header(String, String) */
    @Override
    public d_2 a(String name, String value) {
        header(name, value);
        return this;
    }
}
