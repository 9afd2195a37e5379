/*
 * Stand-in for AQuery's AbstractAQuery (com.androidquery, 0.25.9) under the obfuscated name that the
 * app's code calls: each member hands on to the real library method named beside it. The members
 * that the code calls only on an a_2 stand in a_2: here, a(CharSequence) and a(OnClickListener)
 * would make a(findViewById(...)) ambiguous.
 */
package b.a;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AbstractAQuery;

import b.a.d.d_2;

public abstract class b_2<T extends b_2<T>> extends AbstractAQuery<T> {

    public b_2(Activity activity) {
        super(activity);
    }

    public b_2(View view) {
        super(view);
    }

    public b_2(Context context) {
        super(context);
    }

    /** id(View) */
    public T a(View view) {
        return id(view);
    }

    /** id(int) */
    public T b(int id) {
        return id(id);
    }

    /** image(String, boolean, boolean, int, int, BitmapAjaxCallback) */
    public T a(String url, boolean memCache, boolean fileCache, int targetWidth, int fallbackId, d_2 callback) {
        return image(url, memCache, fileCache, targetWidth, fallbackId, callback);
    }
}
