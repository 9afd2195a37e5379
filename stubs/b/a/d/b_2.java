/*
 * Stand-in for AQuery's AjaxCallback<T> (com.androidquery.callback, 0.25.9) under its obfuscated name:
 * the library's callback(url, object, status) is handed on to a(url, object, status).
 */
package b.a.d;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

public abstract class b_2<T> extends AjaxCallback<T> {

    public abstract void a(String url, T object, c_2 status);

    @Override
    public void callback(String url, T object, AjaxStatus status) {
        a(url, object, new c_2(status.getCode(), status.getMessage()));
    }
}
