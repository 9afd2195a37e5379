/*
 * Stand-in for AQuery's AQuery (com.androidquery, 0.25.9) under the obfuscated name that the app's
 * code calls: each member hands on to the real library method named beside it.
 */
package b.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.androidquery.callback.ImageOptions;

import b.a.d.e;

public class a_2 extends b_2<a_2> {

    public a_2(Activity activity) {
        super(activity);
    }

    public a_2(View view) {
        super(view);
    }

    public a_2(Context context) {
        super(context);
    }

    /** text(CharSequence) */
    public a_2 a(CharSequence text) {
        return text(text);
    }

    /** textColor(int) */
    public a_2 c(int color) {
        return textColor(color);
    }

    /** backgroundColor(int) */
    public a_2 a(int color) {
        return backgroundColor(color);
    }

    /** visibility(int) */
    public a_2 d(int visibility) {
        return visibility(visibility);
    }

    /** clicked(OnClickListener) */
    public a_2 a(View.OnClickListener listener) {
        return clicked(listener);
    }

    /** image(String) */
    public a_2 a(String url) {
        return image(url);
    }

    /** image(Drawable) */
    public a_2 a(Drawable drawable) {
        return image(drawable);
    }

    /** image(String, ImageOptions) */
    public a_2 a(String url, e options) {
        ImageOptions imageOptions = new ImageOptions();
        imageOptions.memCache = options.a;
        imageOptions.fileCache = options.b;
        imageOptions.round = options.i;
        return image(url, imageOptions);
    }

    /** ajax(String, Class, AjaxCallback) */
    public <K> a_2 a(String url, Class<K> type, b.a.d.b_2<K> callback) {
        return ajax(url, type, callback);
    }
}
