/*
 * Stand-in for AQuery's AjaxStatus (com.androidquery.callback, 0.25.9) under its obfuscated name.
 */
package b.a.d;

import com.androidquery.callback.AjaxStatus;

public class c_2 extends AjaxStatus {

    public c_2(int code, String message) {
        super(code, message);
    }
}
