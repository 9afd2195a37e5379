/*
 * Builds a slide-in menu screen whose entries, colors, texts, banner image and links all come from
 * MainActivity.getConfigValue, and whose push switch reflects both the system notification
 * permission and a stored push flag. onCreate reads up to nine menu slots into three parallel
 * arrays, then fills the matching layout rows through the id lookup helpers and AQuery, tinting
 * bundled icons with the menu text color. Taps go through openLink, which hands accepted links to
 * the running MainActivity and closes the menu, or open the push list, a browser or system
 * settings. onResume runs after onCreate and re-syncs the switch icon and warning banner, while a
 * delayed handler message reveals the close button.
 */
package com.welrotia.hybridshop.pinkboll;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.AbstractAQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import com.welrotia.hybridshop.util.NotificationUtils;

/**
 * Lint's NewApi check is suppressed for the whole class, so newer API calls are not flagged here;
 * the SDK_INT checks in the push switch listener are what select which settings screen is opened.
 */
@SuppressLint("NewApi")
public class MenuActivity extends Activity  {

    /**
     * Assigned in onCreate; both onResume and the switch's own click listener swap its right-hand
     * drawable between the push_on and push_off icons.
     */
    private Button pushSwitchButton;
    private ImageView imageUrlView;
    private LinearLayout pushListLayout;
    /**
     * Warning banner shown whenever push is effectively off. It is assigned near the end of
     * onCreate, after the switch listener that uses it is registered, which works because that
     * listener only runs on a later tap.
     */
    private LinearLayout warnLayout;
    /**
     * Stays hidden until handler message 100 arrives about 400 ms after onCreate, and is hidden
     * again just before the menu finishes.
     */
    private Button closeButton;
    /**
     * Null until initHandler runs; onCreate calls initHandler right before posting the delayed
     * message.
     */
    private Handler messageHandler = null;

    /**
     * Parallel arrays indexed by menu slot: slot i holds the title, icon name or URL, and link
     * read from the hs_menu_i_* keys. A null title marks the end of the filled slots, while the
     * icon and link of a filled slot are "" rather than null when not configured.
     */
    private String[] menuTitles;
    private String[] menuIcons;
    private String[] menuLinks;

    /**
     * Used by the close button, openLink and the push list row. overridePendingTransition is
     * called directly after finish so the slide-right animations apply to this closing transition.
     */
    private void closeMenu(){

        closeButton.setVisibility(Button.INVISIBLE);

        finish();
        overridePendingTransition(R.anim.slide_right_out, R.anim.slide_right_in);
    }

    /**
     * Maps a menu slot to its icon view id. Only 1 through 8 get their own id; every other value,
     * including the 0 passed for slot 0, falls through to iconbutton0. Example: 3 gives
     * R.id.iconbutton3, while 9 gives R.id.iconbutton0.
     */
    protected int getIconButtonId(int i) {
        if (i == 1) {
            return R.id.iconbutton1;
        } else if (i == 2) {
            return R.id.iconbutton2;
        } else if (i == 3) {
            return R.id.iconbutton3;
        } else if (i == 4) {
            return R.id.iconbutton4;
        } else if (i == 5) {
            return R.id.iconbutton5;
        } else if (i == 6) {
            return R.id.iconbutton6;
        } else if (i == 7) {
            return R.id.iconbutton7;
        } else if (i == 8) {
            return R.id.iconbutton8;
        }
        else {
            return R.id.iconbutton0;
        }
    }

    /**
     * Same mapping for the clickable row layouts: 1 through 8 map directly, and any other value
     * returns R.id.list0, the push list row.
     */
    protected int getListId(int i) {
        if (i == 1) {
            return R.id.list1;
        } else if (i == 2) {
            return R.id.list2;
        } else if (i == 3) {
            return R.id.list3;
        } else if (i == 4) {
            return R.id.list4;
        } else if (i == 5) {
            return R.id.list5;
        } else if (i == 6) {
            return R.id.list6;
        } else if (i == 7) {
            return R.id.list7;
        } else if (i == 8) {
            return R.id.list8;
        }
        else {
            return R.id.list0;
        }
    }

    /**
     * Same mapping for the title text views; values outside 1 to 8 return R.id.textbutton0.
     */
    protected int getTextButtonId(int i) {
        if (i == 1) {
            return R.id.textbutton1;
        } else if (i == 2) {
            return R.id.textbutton2;
        } else if (i == 3) {
            return R.id.textbutton3;
        } else if (i == 4) {
            return R.id.textbutton4;
        } else if (i == 5) {
            return R.id.textbutton5;
        } else if (i == 6) {
            return R.id.textbutton6;
        } else if (i == 7) {
            return R.id.textbutton7;
        } else if (i == 8) {
            return R.id.textbutton8;
        }
        else {
            return R.id.textbutton0;
        }
    }

    /**
     * Same mapping for the separator views; values outside 1 to 8 return R.id.seperator0.
     */
    protected int getSeparatorId(int i) {
        if (i == 1) {
            return R.id.seperator1;
        } else if (i == 2) {
            return R.id.seperator2;
        } else if (i == 3) {
            return R.id.seperator3;
        } else if (i == 4) {
            return R.id.seperator4;
        } else if (i == 5) {
            return R.id.seperator5;
        } else if (i == 6) {
            return R.id.seperator6;
        } else if (i == 7) {
            return R.id.seperator7;
        } else if (i == 8) {
            return R.id.seperator8;
        }
        else {
            return R.id.seperator0;
        }
    }

    /**
     * Picks a bundled drawable by substring match on the lowercased name, and the first match in
     * the chain wins, so longer names are tested before their prefixes (bell3, bell2, then bell;
     * mail_new and mail2 before mail). Example: "Mail2.PNG" becomes "mail2.png" and gives
     * btn_mail2, while "mybag.png" gives btn_bag because bag is tested before my. Names without
     * ".png", or with no known word, give R.drawable.empty.
     */
    protected Drawable getIconDrawable(String iconName) {

        String fileName = iconName;
        if (fileName != null) {
            fileName = fileName.toLowerCase();
        }

        int resourceId = 0;

        if (fileName.contains(".png")){
            if (fileName.contains("bag")) {
                resourceId = R.drawable.btn_bag;
            } else if (fileName.contains("back")) {
                resourceId = R.drawable.btn_arrow_back;
            } else if (fileName.contains("forward")) {
                resourceId = R.drawable.btn_arrow_forward;
            } else if (fileName.contains("bell3")) {
                resourceId = R.drawable.btn_bell3;
            } else if (fileName.contains("bell2")) {
                resourceId = R.drawable.btn_bell2;
            } else if (fileName.contains("bell")) {
                resourceId = R.drawable.btn_bell;
            } else if (fileName.contains("box")) {
                resourceId = R.drawable.btn_box;
            } else if (fileName.contains("cart")) {
                resourceId = R.drawable.btn_cart;
            } else if (fileName.contains("gift")) {
                resourceId = R.drawable.btn_gift;
            } else if (fileName.contains("grid")) {
                resourceId = R.drawable.btn_grid;
            } else if (fileName.contains("heart2")) {
                resourceId = R.drawable.btn_heart2;
            } else if (fileName.contains("heart")) {
                resourceId = R.drawable.btn_heart;
            } else if (fileName.contains("home")) {
                resourceId = R.drawable.btn_home;
            } else if (fileName.contains("house")) {
                resourceId = R.drawable.btn_house;
            } else if (fileName.contains("list")) {
                resourceId = R.drawable.btn_list;
            } else if (fileName.contains("mail_new")) {
                resourceId = R.drawable.btn_mail_new;
            } else if (fileName.contains("mail2")) {
                resourceId = R.drawable.btn_mail2;
            } else if (fileName.contains("mail")) {
                resourceId = R.drawable.btn_mail;
            } else if (fileName.contains("menu")) {
                resourceId = R.drawable.btn_menu;
            } else if (fileName.contains("more")) {
                resourceId = R.drawable.btn_more;
            } else if (fileName.contains("my")) {
                resourceId = R.drawable.btn_my;
            } else if (fileName.contains("paperplane")) {
                resourceId = R.drawable.btn_paperplane;
            } else if (fileName.contains("refresh")) {
                resourceId = R.drawable.btn_refresh;
            } else if (fileName.contains("search")) {
                resourceId = R.drawable.btn_search;
            } else if (fileName.contains("share3")) {
                resourceId = R.drawable.btn_share3;
            } else if (fileName.contains("share2")) {
                resourceId = R.drawable.btn_share2;
            } else if (fileName.contains("share")) {
                resourceId = R.drawable.btn_share;
            } else if (fileName.contains("star")) {
                resourceId = R.drawable.btn_star;
            } else if (fileName.contains("store")) {
                resourceId = R.drawable.btn_store;
            } else if (fileName.contains("thumbsup")) {
                resourceId = R.drawable.btn_thumbsup;
            } else if (fileName.contains("facebook")) {
                resourceId = R.drawable.btn_facebook;
            } else if (fileName.contains("instagram")) {
                resourceId = R.drawable.btn_instagram;
            } else if (fileName.contains("kakaostory")) {
                resourceId = R.drawable.btn_kakaostory;
            } else if (fileName.contains("line")) {
                resourceId = R.drawable.btn_line;
            } else if (fileName.contains("tag")) {
                resourceId = R.drawable.btn_tag;
            } else if (fileName.contains("cs")) {
                resourceId = R.drawable.btn_cs;
            }
            return getResources().getDrawable(resourceId != 0 ? resourceId : R.drawable.empty);
        }
        else{
            return getResources().getDrawable(R.drawable.empty);
        }
    }

    /**
     * Only message code 100 has an effect, showing the close button; other codes go straight to
     * the default handling. This must run before the delayed send at the end of onCreate, since
     * the field is null until here.
     */
    protected void initHandler()
    {
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 100) {
                    closeButton.setVisibility(Button.VISIBLE);
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * A link is accepted if it contains "http", "HSCMD" or "javascript" anywhere,
     * case-sensitively; it is passed to the current MainActivity's loadUrl and the menu closes.
     * Any other value, including null or the "" stored for slots without a link, does nothing and
     * leaves the menu open. Example: "HSCMD_SHARE" is forwarded, "tel:123" is ignored.
     */
    protected void openLink(String link){
        if (link != null && (link.contains("http") || link.contains("HSCMD") || link.contains("javascript"))) {
            ((MainActivity) MainActivity.instance).loadUrl(link);

            closeMenu();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        // Applied after setContentView so the menu window covers the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // id(...) selects the view that the following call works on
        AbstractAQuery<AQuery> aq = new AQuery(this);

        // Sized 10, though the reading loop fills at most indices 0 to 8 and the drawing code
        // reads only those.
        menuTitles = new String[10];
        menuIcons = new String[10];
        menuLinks = new String[10];

        // These stay 0 and "" if the package lookup below fails, and the title placeholders then
        // show these values.
        int versioncode = 0;

        String versionname = "";

        try{
            PackageInfo pInfo = MainActivity.instance.getPackageManager().getPackageInfo(MainActivity.instance.getPackageName(), 0);
            versioncode = pInfo.versionCode;
            versionname = pInfo.versionName;
        }
        catch(Exception e){

        }

        // Reads slots 0 to 8 in order and stops at the first slot whose title is missing, so a gap
        // hides every later slot even if it is configured. Example: titles for slots 0, 1 and 3
        // give a menu with slots 0 and 1 only.
        for (int i = 0; i < 9; i++) {
            String cmenutitle_key = String.format("hs_menu_%d_title", i);
            String cmenuicon_key = String.format("hs_menu_%d_icon", i);
            String cmenulink_key = String.format("hs_menu_%d_link", i);
            String cmenutitle = MainActivity.getConfigValue(cmenutitle_key);
            String cmenuicon = MainActivity.getConfigValue(cmenuicon_key);
            String cmenulink = MainActivity.getConfigValue(cmenulink_key);

            // Placeholders are replaced only in a title that contains HSCMD_VERSIONSTATUS.
            // Example: installed code 12 and hs_opt_update_curr_ver_android "15" give 12 < 15, so
            // the update-available text is used. With no configured version, or one that is not a
            // whole number, c_ver is 0 and the up-to-date text is shown.
            if(cmenutitle != null && cmenutitle.contains("HSCMD_VERSIONSTATUS")) {

                // The version code and name placeholders are replaced only inside titles that also
                // contain the status placeholder; in any other title they stay as literal text.
                cmenutitle = cmenutitle.replace("HSCMD_VERSIONCODE", String.format("%d", versioncode));
                cmenutitle = cmenutitle.replace("HSCMD_VERSIONNAME", versionname);

                String cur_version = MainActivity.getConfigValue("hs_opt_update_curr_ver_android");

                int c_ver = 0;
                try {
                    c_ver = cur_version != null ? Integer.parseInt(cur_version) : 0;
                } catch (NumberFormatException e) {
                }
                cmenutitle = cmenutitle.replace("HSCMD_VERSIONSTATUS", versioncode < c_ver ? "업데이트가 있습니다" : "최신버전 입니다");
            }

            if (cmenutitle == null) {
                break;
            } else {
                menuTitles[i] = cmenutitle;
                // A missing icon or link becomes "", which the drawing code treats as no icon,
                // hiding the icon view, and which openLink ignores.
                if (cmenuicon != null) {
                    menuIcons[i] = cmenuicon;
                } else {
                    menuIcons[i] = "";
                }
                if (cmenulink != null) {
                    menuLinks[i] = cmenulink;
                } else {
                    menuLinks[i] = "";
                }
            }
        }

        // push_imgurl_fixed, when set, overrides push_imgurl. The banner is loaded only if the
        // chosen value contains "http"; otherwise the image view keeps whatever the layout gives
        // it.
        String msgimgurl_fixed = MainActivity.getConfigValue("push_imgurl");

        if (MainActivity.getConfigValue("push_imgurl_fixed") != null) {
            msgimgurl_fixed = MainActivity.getConfigValue("push_imgurl_fixed");
        }

        if (msgimgurl_fixed != null && msgimgurl_fixed.contains("http")) {
            aq.id(findViewById(R.id.imgurl));
            // The callback puts the bitmap on the view selected just above itself, in place of
            // AQuery's default display step.
            BitmapAjaxCallback imageCallback = new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bitmap, AjaxStatus status) {
                    iv.setImageBitmap(bitmap);
                }
            };
            imageCallback.header("User-Agent", "android");
            // The two true flags turn on AQuery's memory and file caches; the zeros ask for no
            // downscaling and no fallback image.
            aq.image(msgimgurl_fixed, true, true, 0, 0, imageCallback);
        }

        imageUrlView = findViewById(R.id.imgurl);

        // Tapping the banner opens push_url_fixed when configured, else push_url, through
        // openLink, so the same accepted-link rules apply and a null or unaccepted value does
        // nothing.
        imageUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.getConfigValue("push_url_fixed") != null) {
                    openLink(MainActivity.getConfigValue("push_url_fixed"));
                } else {
                    openLink(MainActivity.getConfigValue("push_url"));
                }

            }
        });

        // Config text replaces the bundled alert_warn string in the warning banner.
        String warnmsg = MainActivity.getConfigValue("hs_alert_ios_first_warn_msg");

        if (warnmsg == null) {
            warnmsg = getResources().getString(R.string.alert_warn);
        }

        aq.id(R.id.text_warn);
        aq.text(warnmsg);

        String copyright = MainActivity.getConfigValue("hs_menu_copyright");
        if (copyright != null){
            aq.id(R.id.copyright);
            aq.text(copyright);
        }

        LinearLayout copyrightLayout = findViewById(R.id.menu_copyright);
        // Only links containing "http" are opened, through an ACTION_VIEW intent to an external
        // viewer; the menu itself stays open.
        copyrightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String copylink = MainActivity.getConfigValue("hs_menu_copyright_link");

                if (copylink != null && copylink.contains("http")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(copylink));
                    startActivity(browserIntent);
                }
            }
        });


        String txtcolor = MainActivity.getConfigValue("hs_color_menu_text");
        String separator = MainActivity.getConfigValue("hs_color_menu_seperator");
        String bgcolor = MainActivity.getConfigValue("hs_color_menu_background");
        String copycolor = MainActivity.getConfigValue("hs_color_menu_copyright_text");
        String copybg = MainActivity.getConfigValue("hs_color_menu_copyright_background");

        // The text color is applied to all nine text views whether or not their slot is filled.
        // With no config, black is still stored in txtcolor because the icon tinting further down
        // needs a color to parse.
        if(txtcolor != null) {
            aq.id(R.id.textbutton0);
            aq.textColor(Color.parseColor(txtcolor));
            aq.id(R.id.textbutton1);
            aq.textColor(Color.parseColor(txtcolor));
            aq.id(R.id.textbutton2);
            aq.textColor(Color.parseColor(txtcolor));
            aq.id(R.id.textbutton3);
            aq.textColor(Color.parseColor(txtcolor));
            aq.id(R.id.textbutton4);
            aq.textColor(Color.parseColor(txtcolor));
            aq.id(R.id.textbutton5);
            aq.textColor(Color.parseColor(txtcolor));
            aq.id(R.id.textbutton6);
            aq.textColor(Color.parseColor(txtcolor));
            aq.id(R.id.textbutton7);
            aq.textColor(Color.parseColor(txtcolor));
            aq.id(R.id.textbutton8);
            aq.textColor(Color.parseColor(txtcolor));
        }
        else{
            txtcolor = "#000000";
        }

        if(separator != null) {
            aq.id(R.id.seperator0);
            aq.backgroundColor(Color.parseColor(separator));
            aq.id(R.id.seperator1);
            aq.backgroundColor(Color.parseColor(separator));
            aq.id(R.id.seperator2);
            aq.backgroundColor(Color.parseColor(separator));
            aq.id(R.id.seperator3);
            aq.backgroundColor(Color.parseColor(separator));
            aq.id(R.id.seperator4);
            aq.backgroundColor(Color.parseColor(separator));
            aq.id(R.id.seperator5);
            aq.backgroundColor(Color.parseColor(separator));
            aq.id(R.id.seperator6);
            aq.backgroundColor(Color.parseColor(separator));
            aq.id(R.id.seperator7);
            aq.backgroundColor(Color.parseColor(separator));
            aq.id(R.id.seperator8);
            aq.backgroundColor(Color.parseColor(separator));
        }

        if(bgcolor != null) {
            aq.id(R.id.menu);
            aq.backgroundColor(Color.parseColor(bgcolor));
        }

        if(copycolor != null) {
            aq.id(R.id.copyright);
            aq.textColor(Color.parseColor(copycolor));
        }

        if(copybg != null) {
            aq.id(R.id.menu_copyright);
            aq.backgroundColor(Color.parseColor(copybg));
        }


        pushSwitchButton = findViewById(R.id.btn_switch);
        // Each tap decides from the stored push_status flag (default false), not from the icon
        // currently shown. When system notifications are allowed it calls enablePush or
        // disablePush, swaps the icon, shows a toast whose config text falls back to a built-in
        // message, and hides or shows the warning banner.
        pushSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean pushOn = getSharedPreferences("PUSH_STATUS", MODE_PRIVATE).getBoolean("push_status", false);

                if (NotificationUtils.areNotificationsEnabled(MainActivity.instance) == true) {
                    if (pushOn != true) {
                        pushSwitchButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.push_on, 0);
                        MainActivity.enablePush();
                        String toastmsg = MainActivity.getConfigValue("hs_push_toast_active_text");

                        if (toastmsg == null) {
                            toastmsg = "새소식 및 이벤트 알림이 설정 되었습니다.";
                        }
                        Toast.makeText(MenuActivity.this, toastmsg, Toast.LENGTH_SHORT).show();
                        warnLayout.setVisibility(Button.INVISIBLE);

                    } else {
                        pushSwitchButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.push_off, 0);
                        MainActivity.disablePush();

                        String toastmsg = MainActivity.getConfigValue("hs_push_toast_deactive_text");

                        if (toastmsg == null) {
                            toastmsg = "새소식 및 이벤트 알림 설정이 해제되었습니다.";
                        }

                        Toast.makeText(MenuActivity.this, toastmsg, Toast.LENGTH_SHORT).show();
                        warnLayout.setVisibility(Button.VISIBLE);
                    }
                } else {

                    // With notifications blocked at system level the tap opens settings instead of
                    // toggling: the app notification page on Lollipop and later, which gets the
                    // package and uid extras, or the app details page on KitKat exactly. On
                    // versions below KitKat no intent is started.
                    Intent intent = null;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent = new Intent();
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra("app_package", getPackageName());
                        intent.putExtra("app_uid", getApplicationInfo().uid);
                        startActivity(intent);
                    } else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                }
            }
        });

        // Row 0 opens the push message list and closes the menu, whatever link slot 0 has.
        pushListLayout = findViewById(R.id.list0);
        pushListLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PushMsgListActivity.class);
                // CLEAR_TOP brings an existing PushMsgListActivity in the task to the front,
                // closing activities above it, instead of stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                closeMenu();
            }
        });

        // Slot 0 is drawn on its own because its row is always present and its tap opens the push
        // list; only its title and icon are set here, with no change to row visibility.
        if(menuTitles[0] != null) {
            aq.id(R.id.textbutton0);
            aq.text(menuTitles[0]);

            // Icon choice per slot: a value with "http" is loaded from the web into the icon view;
            // one containing "png" uses a bundled drawable tinted with the text color through
            // SRC_IN, which keeps the icon's shape but replaces its colors; anything else, such as
            // "", hides the icon view with GONE so it takes no space.
            if (menuIcons[0] != null && menuIcons[0].contains("http")) {
                aq.id(getIconButtonId(0));
                aq.image(menuIcons[0]);
            } else if (menuIcons[0] != null && menuIcons[0].contains("png")) {

                Drawable cicon = getIconDrawable(menuIcons[0]);

                cicon.setColorFilter(Color.parseColor(txtcolor), PorterDuff.Mode.SRC_IN);
                aq.id(getIconButtonId(0));
                aq.image(cicon);
            }
            else {
                aq.id(getIconButtonId(0));
                aq.visibility(View.GONE);
            }
        }

        // Rows 1 to 8 and their separators are made visible only for filled slots. The loop stops
        // at the first empty title, matching the gap rule of the reading loop, so rows after it
        // keep their layout visibility.
        for(int i = 1; i <= 8 ; i++ ){
            if(menuTitles[i] != null) {
                aq.id(getTextButtonId(i));
                aq.text(menuTitles[i]);

                if(menuIcons[i] != null && menuIcons[i].contains("http")) {
                    aq.id(getIconButtonId(i));
                    aq.image(menuIcons[i]);
                }
                else if (menuIcons[i] != null && menuIcons[i].contains("png")) {

                    Drawable cicon = getIconDrawable(menuIcons[i]);

                    cicon.setColorFilter(Color.parseColor(txtcolor), PorterDuff.Mode.SRC_IN);
                    aq.id(getIconButtonId(i));
                    aq.image(cicon);
                }
                else {
                    aq.id(getIconButtonId(i));
                    aq.visibility(View.GONE);
                }

                if(menuLinks[i] != null) {
                    // idx is a final copy of i, so each listener opens its own slot's link, read
                    // from menuLinks when the row is tapped.
                    final int idx = i;
                    LinearLayout listbtn = findViewById(getListId(i));
                    listbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openLink(menuLinks[idx]);
                        }
                    });
                }
                aq.id(getListId(i));
                aq.visibility(View.VISIBLE);
                aq.id(getSeparatorId(i));
                aq.visibility(View.VISIBLE);
            }
            else {
                break;
            }
        }

        warnLayout = findViewById(R.id.menu_warn);

        closeButton = findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                closeButton.setVisibility(Button.INVISIBLE);

                closeMenu();
            }
        });

        // The handler must exist before the message is posted; 400 ms later message 100 makes the
        // close button visible.
        initHandler();

        messageHandler.sendEmptyMessageDelayed(100, 400);
    }

    @Override
    protected void onResume(){
        // Runs after onCreate and again on return from the settings screen, so the switch icon and
        // banner follow the current system permission and stored flag. The icon shows on only when
        // both are true; if either is false it shows off and the warning is visible.
        super.onResume();

        boolean pushOn = getSharedPreferences("PUSH_STATUS", MODE_PRIVATE).getBoolean("push_status", false);

        if (NotificationUtils.areNotificationsEnabled(MainActivity.instance) && pushOn == true) {
            pushSwitchButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.push_on, 0);
            warnLayout.setVisibility(Button.INVISIBLE);

        } else {

            pushSwitchButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.push_off, 0);
            warnLayout.setVisibility(Button.VISIBLE);

        }
    }
}
