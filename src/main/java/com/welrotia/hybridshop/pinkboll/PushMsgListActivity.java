/*
 * Shows the stored push messages in a paged ListView, themed from MainActivity's config values,
 * with a switch button that turns push on or off. onCreate loads the newest page from
 * NotificationSender into PushMessageAdapter and marks every message read. The scroll listener
 * loads a larger page once the list rests at its loading end. The listener, the touch handler and
 * the delayed runnables share pageSize, isLoadBlocked and isLoadingMore. onResume syncs the switch
 * icon with the system and stored push state, then scrolls to the end the user should see first.
 */
package com.welrotia.hybridshop.pinkboll;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;

import com.welrotia.hybridshop.util.NotificationSender;
import com.welrotia.hybridshop.util.PushMessage;
import com.welrotia.hybridshop.util.NotificationUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class PushMsgListActivity extends Activity {
    private NotificationSender messageStore;
    private ListView listView;
    private PushMessageAdapter adapter;
    private Button backButton;
    private Button pushSwitchButton;
    private ProgressBar progressBar;
    /**
     * Set to true when a page load starts, and cleared by a delayed runnable or by
     * scrollToTop/scrollToBottom; nothing in this class reads it.
     */
    private boolean isLoadingMore;
    /**
     * Rows per load: 3 for the first page in onCreate, then switched to 10 by the first load-more
     * in scrollListener and left there.
     */
    private int pageSize = 3;
    /**
     * True for one second after a load-more starts; while it is set, the touch listener consumes
     * ACTION_MOVE events so the list cannot be dragged.
     */
    private boolean isLoadBlocked = false;
    /**
     * Colour string for header texts and the back icon; falls back to white when the config has no
     * value.
     */
    private String textColor = null;
    /**
     * Flips the list direction: which end triggers load-more, where addItem inserts,
     * stackFromBottom and which end onResume scrolls to. No code here assigns it, so it stays
     * false.
     */
    private boolean isReversed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg);
        progressBar = findViewById(R.id.list_progressbar);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pushSwitchButton = findViewById(R.id.btn_switch);
        pushSwitchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the stored on/off flag to decide which way to toggle; the icon is changed
                // here before MainActivity applies the change.
                SharedPreferences pushStatusPref = PushMsgListActivity.this.getSharedPreferences("PUSH_STATUS", MODE_PRIVATE);
                boolean hsPushStatus = pushStatusPref.getBoolean("push_status", false);

                // Toggling only makes sense while the system allows this app's notifications;
                // otherwise the user is sent to the settings screen instead.
                if (NotificationUtils.areNotificationsEnabled(MainActivity.instance)) {

                    String msg;
                    if (!hsPushStatus) {
                        pushSwitchButton.setBackgroundResource(R.drawable.push_on);
                        MainActivity.enablePush();

                        // A config text overrides the built-in Korean toast; a null value keeps
                        // the default.
                        msg = MainActivity.getConfigValue("hs_push_toast_active_text");
                        if(msg == null) {
                            msg = "새소식 및 이벤트 알림이 설정 되었습니다.";
                        }


                    } else {
                        pushSwitchButton.setBackgroundResource(R.drawable.push_off);
                        MainActivity.disablePush();

                        msg = MainActivity.getConfigValue("hs_push_toast_deactive_text");
                        if(msg == null) {
                            msg = "새소식 및 이벤트 알림 설정이 해제되었습니다.";
                        }

                    }
                    Toast.makeText(PushMsgListActivity.this, msg, Toast.LENGTH_SHORT).show();


                }  else {
                    // Notifications are blocked at system level: open the app's notification settings
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent goToSettings = new Intent();
                        goToSettings.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        goToSettings.putExtra("app_package",
                                getPackageName());
                        goToSettings.putExtra("app_uid",
                                getApplicationInfo().uid);
                        startActivity(goToSettings);
                    }else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT ) {
                        Intent goToSettings = new Intent();
                        goToSettings.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        goToSettings.addCategory(Intent.CATEGORY_DEFAULT);
                        goToSettings.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(goToSettings);
                    }
                }
            }
        });

        String hs_color_pushlist_background = MainActivity.getConfigValue("hs_color_pushlist_background");
        textColor = MainActivity.getConfigValue("hs_color_pushlist_text");
        if (textColor == null) {
            textColor = "#FFFFFF";
        }
        // An empty or missing background config falls back to a fixed colour for both the list
        // area and the top bar. A malformed colour string makes Color.parseColor throw.
        if (hs_color_pushlist_background != null && !hs_color_pushlist_background.equalsIgnoreCase("")) {
            RelativeLayout pushList = findViewById(R.id.pushList);
            pushList.setBackground(null);
            pushList.setBackgroundColor(Color.parseColor(hs_color_pushlist_background));
            RelativeLayout main_top = findViewById(R.id.main_top);
            main_top.setBackground(null);
            main_top.setBackgroundColor(Color.parseColor(hs_color_pushlist_background));
        } else {
            RelativeLayout pushList = findViewById(R.id.pushList);
            pushList.setBackground(null);
            pushList.setBackgroundColor(Color.parseColor("#FFBDD1DC"));
            RelativeLayout main_top = findViewById(R.id.main_top);
            main_top.setBackground(null);
            main_top.setBackgroundColor(Color.parseColor("#FFBDD1DC"));
        }

        // Because textColor defaults to "#FFFFFF", this block is skipped only when the config
        // returns an empty string. It tints the back arrow with SRC_IN, so only the icon's shape
        // keeps its pixels, and colours the title.
        if (textColor != null && !textColor.equalsIgnoreCase("")) {
            Drawable backBtnImage = getResources().getDrawable(R.drawable.btn_back);
            backBtnImage.setColorFilter(Color.parseColor(textColor), PorterDuff.Mode.SRC_IN);
            backButton.setCompoundDrawablesWithIntrinsicBounds(backBtnImage, null, null, null);
            TextView title = findViewById(R.id.txt_pushlist_title);
            String value = MainActivity.getConfigValue("hs_txt_pushlist_title");

            if (value != null) {
                title.setText(value);
            }
            title.setTextColor(Color.parseColor(textColor));
        }
        //새소식,이벤트알림 > 외부링크

        String  linktitle =  MainActivity.getConfigValue("hs_txt_link");
        if (linktitle != null) {

            TextView linkTit = findViewById(R.id.linktitle);
            linkTit.setText(linktitle);


        }
        SharedPreferences pushStatusPref = PushMsgListActivity.this.getSharedPreferences("PUSH_STATUS", MODE_PRIVATE);
        boolean hsPushStatus = pushStatusPref.getBoolean("push_status", false);

        // The icon shows "on" only when both the system notification permission and the stored
        // push flag are set; either one off shows "off".
        if(NotificationUtils.areNotificationsEnabled(MainActivity.instance) && hsPushStatus) {
            pushSwitchButton.setBackgroundResource(R.drawable.push_on);
        } else {
            pushSwitchButton.setBackgroundResource(R.drawable.push_off);
        }

        listView = findViewById(R.id.list_view);
        messageStore = new NotificationSender(this);
        adapter = new PushMessageAdapter(this);


        int totalCnt = messageStore.getCount();
        int startIndex;

        // With no counted messages, getAllMessages is still asked for any rows, and no scroll or
        // touch listeners are attached, so paging never runs.
        if (totalCnt <= 0) {
            ArrayList<PushMessage> messages = this.messageStore.getAllMessages();
            if (messages != null && messages.size() > 0) {
                adapter.setItems(messages);
            }

            listView.setAdapter(adapter);

        } else {
            // Starts the first page pageSize rows before the end. For example, with 8 messages the
            // range is 5 to 8; with 2 messages the start is clamped to 0 and the range is 0 to 3.
            startIndex = totalCnt - pageSize;

            if(startIndex < 0) {
                startIndex = 0;
            }

           ArrayList<PushMessage> messages = loadRange(startIndex, startIndex + pageSize);

            if (messages != null && messages.size() > 0) {

                if (isReversed) {
                    Collections.reverse(messages);
                }
                adapter.setItems(messages);
            }

            adapter.notifyDataSetChanged();

            // With more than 3 messages in reversed mode the list anchors to its bottom, the end
            // where that mode loads more.
            if(isReversed && messageStore.getCount() > 3) {
                listView.setStackFromBottom(true);
            }
            listView.setAdapter(adapter);

            listView.setOnScrollListener(scrollListener);

            // Block dragging while a page is being loaded
            listView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return isLoadBlocked;
                    }
                    return false;
                }
            });
        }

        // Messages are marked read only after they have been loaded into the adapter.
        if (messageStore.getCount() > 0) {
            messageStore.markAllRead();
        }
    }

    /**
     * Thin wrapper so both the first load and load-more fetch through the same offset/last pair.
     */
    private ArrayList<PushMessage> loadRange(int offset, int last) {
        return messageStore.getMessages(offset, last);
    }

    /**
     * Tracks in onScroll whether the list rests at its loading end, and loads the next page in
     * onScrollStateChanged once scrolling settles there.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        private boolean atListEnd = false;
        private int totalItemCount = 0;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.totalItemCount = totalItemCount;

            if(isReversed) {
                atListEnd = totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount;
            } else {
                // In normal mode the loading end is the top: the first row is visible and its top
                // edge sits exactly at 0, so a partly scrolled first row does not count.
                atListEnd = totalItemCount > 0 && (firstVisibleItem == 0) && ((view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0));
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loading waits for the idle state so that a fling passing the end does not trigger it
            // mid-motion.
            if (scrollState != SCROLL_STATE_IDLE) {
                return;
            }
            if (!atListEnd) {
                return;
            }

            isLoadingMore = true;

            // Loads only while the store holds more messages than the adapter and the adapter
            // already has a full page. So the first 3-row page must be full before the 10-row
            // pages start.
            if (messageStore.getCount() > adapter.getCount()) {
                if (adapter.getCount() >= pageSize) {
                    pageSize = 10;
                    isLoadBlocked = true;
                    progressBar.setVisibility(View.VISIBLE);
                    // The progress bar and drag block clear after 1 second, and isLoadingMore
                    // after 3 seconds. Both are posted on the progress bar's handler, so they run
                    // on the UI thread.
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            isLoadBlocked = false;
                        }
                    }, 1000);

                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isLoadingMore = false;
                        }
                    }, 3000);


                    // Takes the pageSize rows just before the ones already shown. For example,
                    // with 20 messages, 3 shown and pageSize now 10, startIndex is 20 - 13 = 7 and
                    // the range is 7 to 17.
                    int startIndex = messageStore.getCount() - (pageSize + adapter.getCount());
                    ArrayList<PushMessage> messages = loadRange(startIndex, startIndex + pageSize);
                    for (PushMessage message : messages) {
                        adapter.addItem(message);
                    }

                    // Headers are recomputed over the whole list because the new rows change which
                    // row is the last of each date run.
                    adapter.updateDateHeaders();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Holds messages in store order and serves them reversed: position 0 is the last element of
     * items. So rows appended by addItem show at the top of the list.
     */
    private class PushMessageAdapter extends BaseAdapter {

        Context context;
        /**
         * Reassigned in every getView call; it only wraps the view being built at that moment.
         */
        AQuery holder;
        ArrayList<PushMessage> items = new ArrayList<PushMessage>();

        public PushMessageAdapter(Context context) {
            this.context = context;
        }

        /**
         * Decodes an image from the app's assets. It returns null when the file cannot be opened,
         * and the error is swallowed.
         */
        public Bitmap loadBitmap(Context context, String picName){
            Bitmap b = null;
            AssetManager am = context.getAssets();
            InputStream is = null;
            try {
                is = am.open(picName);
                b = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
            }
            return b;
        }

        // Marks the last message of each day ("y") so its date header is shown
        public void updateDateHeaders() {
            for(PushMessage item : items) {
                item.setShowHeader("n");
            }
            // Marks an item "y" when the next item has a different date part (the text before the
            // first space), then always marks the last item. Since display order is reversed, the
            // header lands on the first shown row of each date. Needs at least one item, or
            // get(lastIndex) fails. For example, dates A, A, B mark items 1 and 2; the shown order
            // is B with a header, A with a header, then A.
            for (int i = 1; i < items.size(); i++) {
                PushMessage prv = items.get(i - 1);
                String prvDate = prv.getDate().split(" ")[0];
                String curDate = items.get(i).getDate().split(" ")[0];
                Log.d(prvDate, curDate);
                if (!prvDate.equals(curDate)) {
                    prv.setShowHeader("y");
                }
            }
            int lastIndex = items.size() - 1;
            items.get(lastIndex).setShowHeader("y");
        }

        /**
         * In reversed mode new items go to the front of items, which puts them at the bottom of
         * the shown list.
         */
        public void addItem(PushMessage item) {
            if(isReversed) {
                items.add(0, item);
            } else {
                items.add(item);
            }
        }

        /**
         * Keeps the caller's list itself rather than a copy, then computes headers. Callers pass
         * only non-empty lists.
         */
        public void setItems(ArrayList<PushMessage> items) {
            this.items = items;
            updateDateHeaders();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public PushMessage getItem(int position) {
            // Maps a list position to items from the end: with 5 items, position 0 reads index 4
            // and position 4 reads index 0.
            return items.get((items.size() - 1) - position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PushMessage message = getItem(position);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            View view;
            // The layout is picked per message by whether it has a link, and a new view is
            // inflated each time, so a recycled convertView of the other layout is never reused. A
            // null link would throw here.
            if (message.getLink().isEmpty()) {
                view = inflater.inflate(R.layout.push_message_item, null);

            } else {
                view = inflater.inflate(R.layout.push_message_link_item, null);
            }


            final int lastIndex = this.items.size() - 1;
            holder = new AQuery(view);
            String msgDate = null;
            if (message.getShowHeader().equals("y")) {
                holder.id(R.id.date_layout).visibility(View.VISIBLE);
                // The header uses only the date part before the first space, split on "-" into
                // three fields. Dates of 5 characters or fewer get no header text.
                msgDate = message.getDate().split(" ")[0];

                String hsday = MainActivity.getConfigValue("hs_txt_year");
                String hsmonth = MainActivity.getConfigValue("hs_txt_month");
                String hstoday = MainActivity.getConfigValue("hs_txt_day");
                if (msgDate != null && msgDate.length() > 5) {
                    String hssum = msgDate.split("-")[0] + "년 " + msgDate.split("-")[1] + "월 " + msgDate.split("-")[2] + "일";

                    // The config unit words replace the built-in Korean year/month/day suffixes
                    // only when all three are present.
                    if (hsday != null && hsmonth != null && hstoday != null) {

                        hssum = msgDate.split("-")[0] + hsday + " " + msgDate.split("-")[1] + hsmonth + " " + msgDate.split("-")[2] + hstoday;

                    }
                    holder.id(R.id.header).text(hssum);
                }

                if(PushMsgListActivity.this.textColor != null) {
                    holder.id(R.id.header).textColor(Color.parseColor(PushMsgListActivity.this.textColor));
                }
            }
            holder.id(R.id.title).text(message.getTitle());
            holder.id(R.id.message).text(message.getMessage());

            String linktitle = MainActivity.getConfigValue("hs_push_link_text");
            if (linktitle != null) {
                holder.id(R.id.linktitle).text(linktitle);

            }


            String img = message.getImageUrl();
            String url = message.getLink();
            if((img != null) && !"".equalsIgnoreCase(img)) {

                // Short local ".png" names are loaded from assets, anything else as a remote image
                if(img.contains(".png") && !img.contains("http") && img.length() < 15) {
                    Bitmap bt = loadBitmap(MainActivity.instance, img);
                    ImageView imageView = view.findViewById(R.id.imgurl);
                    imageView.setImageBitmap(bt);

                } else {
                    ImageOptions options = new ImageOptions();
                    options.round = 15;
                    options.fileCache = true;
                    options.memCache = true;


                    holder.id(R.id.imgurl).image(message.getImageUrl(), options);
                }
            }


            // Tapping the link hands it to MainActivity and closes this list. The click is bound
            // even on rows inflated without a link.
            holder.id(R.id.link).clicked(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((MainActivity) MainActivity.instance).openLink(message.getLink());
                    PushMsgListActivity.this.finish();
                }
            });
            return view;
        }
    }

    /**
     * Posted so the scroll runs after pending layout, using the adapter count at that moment.
     */
    private void scrollToBottom() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                listView.smoothScrollToPosition(adapter.getCount() - 1);


                isLoadingMore = false;
            }
        });
    }

    private void scrollToTop() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);

                isLoadingMore = false;
            }
        });
    }

    @Override
    protected void onDestroy() {
        ((MainActivity) MainActivity.instance).onPushListClosed();
        Log.i(PushMsgListActivity.class.toString(), "onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.i(PushMsgListActivity.class.toString(), "onPause()");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(PushMsgListActivity.class.toString(), "onResume()");

        super.onResume();

        // Re-syncs the switch icon on every resume, which covers returning from the system
        // notification settings opened by the switch.
        SharedPreferences pushStatusPref = PushMsgListActivity.this.getSharedPreferences("PUSH_STATUS", MODE_PRIVATE);
        boolean hsPushStatus = pushStatusPref.getBoolean("push_status", false);

        if(NotificationUtils.areNotificationsEnabled(MainActivity.instance) && hsPushStatus) {
            pushSwitchButton.setBackgroundResource(R.drawable.push_on);
        } else {
            pushSwitchButton.setBackgroundResource(R.drawable.push_off);
        }

        Handler handler = new Handler();
        if(!isReversed) {
            // Jumps to the last row at once, then repeats the smooth scroll at 500, 750, 1000 and
            // 1500 ms. Each repeat targets the then-current last row, so the list still ends at
            // the bottom if rows changed before that call.
            listView.setSelection(this.adapter.getCount() - 1);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToBottom();
                }
            }, 500);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToBottom();
                }
            }, 750);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToBottom();
                }
            }, 1000);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToBottom();
                }
            }, 1500);
        } else {
            // Reversed mode starts at the top instead, with one delayed smooth scroll.
            listView.setSelection(0);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToTop();
                }
            }, 500);
        }
    }

    @Override
    protected void onStart() {
        Log.i(PushMsgListActivity.class.toString(), "onStart()");
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.i(PushMsgListActivity.class.toString(), "onStop()");
        super.onStop();
    }

}
