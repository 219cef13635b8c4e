/*
 * Shows a cloud audio home screen. On creation it asks the Categories helper for the category
 * list; replies arrive as messages to mHandler, which splits them into five fixed categories
 * matched by localized title and a grid of all the others. Tapping a fixed category or a grid cell
 * requests that category's tags, and the tag reply opens XmlyCategoryAlbumActivity with the
 * remembered id, name and tag names; checking btnZhubo requests Zhubo categories and opens
 * XmlyZhuBoActivity. Every request shares one progress dialog, which the handler closes on reply,
 * on failure or after a 15-second timeout message. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy starts or stops the play-state animation.
 */
package com.quavidex.wifiaudio.activity.cloud;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavidex.wifiaudio.R;
import com.quavidex.wifiaudio.activity.BaseActivity;
import com.quavidex.wifiaudio.activity.PlayActivity;
import com.quavidex.wifiaudio.adapter.CategoryGridViewAdapter;
import com.quavidex.wifiaudio.entity.CategoriesEntity;
import com.quavidex.wifiaudio.entity.CategoriesTagEntity;
import com.quavidex.wifiaudio.entity.ZhuBoCategoriesEntity;
import com.quavidex.wifiaudio.utils.Constants;
import com.quavidex.wifiaudio.ximalaya.http.Categories;
import com.quavidex.wifiaudio.ximalaya.http.CategoriesTag;
import com.quavidex.wifiaudio.ximalaya.http.ZhuBoCategorie;
import com.gridscrollview.library.GridScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class XmlyMainActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy; the handler returns early while it is null, so
     * messages that arrive after destruction, such as a pending timeout, touch no views.
     */
    private Context mContext;
    private final static String TAG = XmlyMainActivity.class.getSimpleName();

    private ImageView imgBack;
    private ImageView imgSearch;
    private ImageView imgPlayList;
    private RelativeLayout layPlaystate;
    private AnimationDrawable animation;
    /**
     * Starts from Constants.IS_PLAYING in initUI and then follows each play-status broadcast.
     */
    private boolean playState = false;
    private PlaylistReceiver receiver;

    private RadioButton btnCategory;
    private RadioButton btnZhubo;

    private final static int MSG_CLOSE_DIALOG = 10000;
    /**
     * 15 * 1000 = 15000 ms, the delay after which showDialog's queued MSG_CLOSE_DIALOG closes the
     * dialog if no reply has done so.
     */
    private final static int TIME_DELAY = 15 * 1000;
    private ProgressDialog mProgressDialog;

    private List<CategoriesEntity> mCategoryALLList = new ArrayList<>();
    private List<CategoriesEntity> mDynaCategoryList = new ArrayList<>();//除固定分类外的其它分类列表
    /**
     * Slot j holds the category whose title equals mConTag[j], filled by parseData; a slot stays
     * null until a match is found, and the matching text view ignores taps while it is null.
     */
    private CategoriesEntity[] mConCategory = new CategoriesEntity[5];//固定的5个分类
    /**
     * Built in initVariable in the same order as the CATEGORY_ index constants, so mConTag[j] and
     * mConCategory[j] always describe the same fixed category.
     */
    private String[] mConTag;

    private static final int CATEGORY_AUDIOBOOK = 0;
    private static final int CATEGORY_MUSIC = 1;
    private static final int CATEGORY_ENTERTAINMENT = 2;
    private static final int CATEGORY_CROSSTALK = 3;
    private static final int CATEGORY_CHILDREN = 4;
    /**
     * Bounds the inner loop of parseData, so it must not exceed the length of mConTag or
     * mConCategory, both of which have 5 entries.
     */
    private static final int CATEGORY_FIX_NUM = 5;

    private TextView tvAudioBook;
    private TextView tvMusic;
    private TextView tvEntertainment;
    private TextView tvCrosstalk;
    private TextView tvChildren;

    private GridScrollView gvCategory;
    private CategoryGridViewAdapter mCategoryGviewAdpter;

    private List<CategoriesTagEntity> mCategoryTagList = new ArrayList<>();
    /**
     * Kept as an ArrayList because putStringArrayListExtra requires one; it is rebuilt from
     * mCategoryTagList by getTagData.
     */
    private ArrayList<String> mTagList = new ArrayList<>();
    /**
     * Together with mTagName, recorded when a tag request is made and read by
     * goToStartCategoryAlbumActivity once the tags arrive.
     */
    private int mCategoryId;
    private String mTagName;

    /**
     * Declared as ArrayList so it can be put into a Bundle as a Serializable.
     */
    private ArrayList<ZhuBoCategoriesEntity> mZhuBoCategoryList = new ArrayList<>();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so every
     * case below runs on that thread and may update views directly.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (mContext == null)
                return;
            Bundle bundle = msg.getData();

            switch (msg.what) {
                case MSG_CLOSE_DIALOG:
                    log("MSG_CLOSE_DIALOG");
                    dismissDialog();
                    break;

                case 20000:
                    log("MSG_GET_CATEGORY_SUCC");
                    // The helpers put their result list in the message Bundle under "list"; the
                    // cast expects an ArrayList of the matching entity type.
                    List<CategoriesEntity> categoryList = (ArrayList<CategoriesEntity>) bundle.getSerializable("list");

                    // Appended rather than replaced; loadData runs only from onCreate, so the list
                    // normally holds a single load.
                    mCategoryALLList.addAll(categoryList);
                    log("mCategoryALLList sizeof:" + mCategoryALLList.size());

                    // parseData must fill mDynaCategoryList before updateUI builds the grid
                    // adapter from it.
                    parseData();
                    dismissDialog();
                    updateUI();
                    break;

                case 20001:
                    log("MSG_GET_CATEGORY_FAIL");
                    dismissDialog();
                    showNetworkErrorToast();
                    break;

                case 20040:
                    log("MSG_GET_CATEGORY_TAG_SUCC");
                    mCategoryTagList.clear();
                    List<CategoriesTagEntity> categoryTagList = (ArrayList<CategoriesTagEntity>) bundle.getSerializable("list");
                    // The field now refers to the received list itself, so later tag replies
                    // replace it instead of adding to it.
                    mCategoryTagList = categoryTagList;
                    log("mCategoryALLList sizeof:" + mCategoryTagList.size());

                    // getTagData has to run before the album screen starts, because that screen
                    // receives mTagList as its "list" extra.
                    getTagData();
                    dismissDialog();

                    goToStartCategoryAlbumActivity();
                    break;

                case 20041:
                    log("MSG_GET_CATEGORY_TAG_FAIL");
                    dismissDialog();
                    showNetworkErrorToast();
                    break;

                case 20010:
                    log("MSG_GET_ZHUBO_CATEGORY_SUCC");
                    List<ZhuBoCategoriesEntity> zhuboCategoryList = (ArrayList<ZhuBoCategoriesEntity>) bundle.getSerializable("list");

                    // Cleared first so the list sent on to the Zhubo screen holds only this
                    // reply's entries.
                    mZhuBoCategoryList.clear();
                    mZhuBoCategoryList.addAll(zhuboCategoryList);
                    log("mZhuBoCategoryList:" + mZhuBoCategoryList.size());

                    dismissDialog();

                    goToStartZhuboCategoryActivity();
                    break;

                case 20011:
                    log("MSG_GET_ZHUBO_CATEGORY_FAIL");
                    // Checks the category button again after a failed Zhubo load, the same step
                    // onResume takes.
                    btnCategory.setChecked(true);
                    dismissDialog();
                    showNetworkErrorToast();
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cloud);
        super.onCreate(savedInstanceState);

        mContext = this;

        // Listens for the play-status action so the header animation follows playback while this
        // screen is alive.
        receiver = new PlaylistReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavidex.wifiaudio.playstatus");
        registerReceiver(receiver, filter);

        initVariable();
        initUI();

        // Runs after initUI because showDialog and the reply handling rely on the views being
        // found.
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen, including from the Zhubo screen, checks the category button
        // again.
        btnCategory.setChecked(true);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
        // Cleared after the receiver is unregistered so that any message still queued for mHandler
        // exits at its null check.
        mContext = null;
    }

    class PlaylistReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quavidex.wifiaudio.playstatus")) {
                // A broadcast without the SHARE_PLAYING extra counts as not playing and stops the
                // animation.
                playState = intent.getBooleanExtra(Constants.SHARE_PLAYING, false);
                if (playState) {
                    animation.start();
                } else {
                    animation.stop();
                }
            }
        }
    }


    private void initVariable() {
        // The order here fixes which mConTag index each fixed category uses, so it must match the
        // CATEGORY_ constants.
        mConTag = new String[]{getResources().getString(R.string.cloud_category_audiobook),
                getResources().getString(R.string.cloud_category_music),
                getResources().getString(R.string.cloud_category_entertainment),
                getResources().getString(R.string.cloud_category_crosstalk),
                getResources().getString(R.string.cloud_category_children)};

    }

    private void initUI() {
        imgBack = (ImageView) findViewById(R.id.img_left);
        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgSearch.setVisibility(View.VISIBLE);

        imgPlayList = (ImageView) findViewById(R.id.img_right);
        // The animation drawable is set as background first so that getBackground below returns an
        // AnimationDrawable; any other drawable would make that cast throw ClassCastException.
        imgPlayList.setBackgroundResource(R.drawable.anim_playstate);
        layPlaystate = (RelativeLayout) findViewById(R.id.lay_playstate);
        animation = (AnimationDrawable) imgPlayList.getBackground();
        playState = Constants.IS_PLAYING;
        if (playState) {
            animation.start();
        } else {
            animation.stop();
        }

        btnCategory = (RadioButton) findViewById(R.id.btn_category);
        btnZhubo = (RadioButton) findViewById(R.id.btn_zhubo);
        // The category tab is the initial selection; only a later check of btnZhubo starts a
        // request.
        btnCategory.setChecked(true);

        tvAudioBook = (TextView) findViewById(R.id.tv_category_audiobook);
        tvMusic = (TextView) findViewById(R.id.tv_category_music);
        tvEntertainment = (TextView) findViewById(R.id.tv_category_entertainment);
        tvCrosstalk = (TextView) findViewById(R.id.tv_category_crosstalk);
        tvChildren = (TextView) findViewById(R.id.tv_category_children);

        gvCategory = (GridScrollView) findViewById(R.id.gview_category);

        setClickListener();
    }

    private void setClickListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, CloudSearchActivity.class);
                startActivity(intent);
            }
        });

        layPlaystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, PlayActivity.class);
                startActivity(intent);
            }
        });

        // Only a change to checked starts a request; unchecking does nothing, and the result
        // arrives as the Zhubo success or failure message.
        btnZhubo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                log("CloudZhuBoActivity  isChecked:" + isChecked);

                if (isChecked) {
                    showDialog();

                    try {
                        ZhuBoCategorie.getInstance(mContext, mHandler).getZhuBoCategorie();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON error is turned into the failure message after 100 ms, so it
                        // takes the same path as a failed reply: category button checked, dialog
                        // closed, toast shown.
                        mHandler.sendEmptyMessageDelayed(20011,100);
                    }
                }
            }
        });


        //---------------------------Category Tag----------------------------//
        tvAudioBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five fixed-category listeners differ only in the slot index; each is inert
                // until parseData has found a category for its slot, and on a JSON error it closes
                // the dialog and shows the toast itself.
                if (mConCategory[CATEGORY_AUDIOBOOK] != null) {
                    showDialog();

                    try {
                        CategoriesTag.getInstance(mContext, mHandler).getCategorieTagById(mConCategory[CATEGORY_AUDIOBOOK].getId());
                        // These two values become the "name" and "id" extras that
                        // goToStartCategoryAlbumActivity passes on.
                        mTagName = mConCategory[CATEGORY_AUDIOBOOK].getTitle();
                        mCategoryId = mConCategory[CATEGORY_AUDIOBOOK].getId();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                        showNetworkErrorToast();
                    }
                }
            }
        });

        // Same flow as the audiobook listener, for slot CATEGORY_MUSIC.
        tvMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConCategory[CATEGORY_MUSIC] != null) {
                    showDialog();

                    try {
                        CategoriesTag.getInstance(mContext, mHandler).getCategorieTagById(mConCategory[CATEGORY_MUSIC].getId());
                        mTagName = mConCategory[CATEGORY_MUSIC].getTitle();
                        mCategoryId = mConCategory[CATEGORY_MUSIC].getId();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                        showNetworkErrorToast();
                    }
                }
            }
        });

        // Same flow as the audiobook listener, for slot CATEGORY_ENTERTAINMENT.
        tvEntertainment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConCategory[CATEGORY_ENTERTAINMENT] != null) {
                    showDialog();

                    try {
                        CategoriesTag.getInstance(mContext, mHandler).getCategorieTagById(mConCategory[CATEGORY_ENTERTAINMENT].getId());
                        mTagName = mConCategory[CATEGORY_ENTERTAINMENT].getTitle();
                        mCategoryId = mConCategory[CATEGORY_ENTERTAINMENT].getId();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                        showNetworkErrorToast();
                    }
                }
            }
        });

        // Same flow as the audiobook listener, for slot CATEGORY_CROSSTALK.
        tvCrosstalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConCategory[CATEGORY_CROSSTALK] != null) {
                    showDialog();

                    try {
                        CategoriesTag.getInstance(mContext, mHandler).getCategorieTagById(mConCategory[CATEGORY_CROSSTALK].getId());
                        mTagName = mConCategory[CATEGORY_CROSSTALK].getTitle();
                        mCategoryId = mConCategory[CATEGORY_CROSSTALK].getId();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                        showNetworkErrorToast();
                    }
                }
            }
        });

        // Same flow as the audiobook listener, for slot CATEGORY_CHILDREN.
        tvChildren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConCategory[CATEGORY_CHILDREN] != null) {
                    showDialog();

                    try {
                        CategoriesTag.getInstance(mContext, mHandler).getCategorieTagById(mConCategory[CATEGORY_CHILDREN].getId());
                        mTagName = mConCategory[CATEGORY_CHILDREN].getTitle();
                        mCategoryId = mConCategory[CATEGORY_CHILDREN].getId();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismissDialog();
                        showNetworkErrorToast();
                    }
                }
            }
        });

        //---------------------------Category Other----------------------------//
        gvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                log("gvCategory onItemClick  position:" + position + "  id:" + id);

                // Emptied now; getTagData refills it when the tag reply for this category is
                // handled.
                mTagList.clear();

                showDialog();

                try {
                    // The position indexes mDynaCategoryList because updateUI built the grid
                    // adapter from that same list, so grid cell n is entry n.
                    CategoriesTag.getInstance(mContext, mHandler).getCategorieTagById(mDynaCategoryList.get(position).getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissDialog();
                    showNetworkErrorToast();
                }
                mTagName = mDynaCategoryList.get(position).getTitle();
                mCategoryId = mDynaCategoryList.get(position).getId();
            }
        });
    }

    private void updateUI() {
        // A new adapter over mDynaCategoryList is built each time the category reply is handled.
        mCategoryGviewAdpter = new CategoryGridViewAdapter(mContext, mDynaCategoryList);
        gvCategory.setAdapter(mCategoryGviewAdpter);
    }

    private void loadData() {
        showDialog();

        try {
            // The reply comes back through mHandler; on a JSONException only the stack trace is
            // printed and the dialog stays until the MSG_CLOSE_DIALOG timeout.
            Categories.getInstance(mContext, mHandler).getCategories();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseData() {
        // Each category either fills the fixed slot whose mConTag text equals its title exactly,
        // with case counting, or goes to the grid. For example, with titles [music, news,
        // children] that equal mConTag[1] and mConTag[4], slot 1 and slot 4 are set and
        // mDynaCategoryList becomes [news]; a later category with a duplicate title overwrites the
        // earlier one in its slot.
        mDynaCategoryList.clear();
        boolean isAdd = false;

        for (int i = 0; i < mCategoryALLList.size(); i++) {
            for (int j = 0; j < CATEGORY_FIX_NUM; j++) {
                if (mConTag[j].equals(mCategoryALLList.get(i).getTitle())) {
                    mConCategory[j] = mCategoryALLList.get(i);
                    isAdd = true;
                }
            }

            // isAdd is true only when some fixed tag matched this category, so a category never
            // appears both in a slot and in the grid.
            if (!isAdd) {
                mDynaCategoryList.add(mCategoryALLList.get(i));
            }

            // Reset for each category so one match does not keep the following categories out of
            // the grid.
            isAdd = false;
        }

        log("mDynaCategoryList sizeof:" + mDynaCategoryList.size());
    }

    private void getTagData() {
        //清空
        mTagList.clear();

        for (int i = 0; i < mCategoryTagList.size(); i++) {
            // Only the tag names are kept; the rest of each CategoriesTagEntity is not passed on.
            mTagList.add(mCategoryTagList.get(i).getName());
        }

        log("mTagList sizeof:" + mTagList.size());
    }

    private void goToStartCategoryAlbumActivity() {
        log("goToStartCategoryAlbumActivity");
        Intent intent = new Intent();
        intent.setClass(mContext, XmlyCategoryAlbumActivity.class);
        intent.putExtra("id", mCategoryId);
        intent.putExtra("name", mTagName);
        intent.putStringArrayListExtra("list", mTagList);
        startActivity(intent);
    }

    private void goToStartZhuboCategoryActivity() {
        log("goToStartZhuboCategoryActivity");
        // Calling this again is harmless because dismissDialog does nothing once the dialog is
        // gone.
        dismissDialog();
        Intent intent = new Intent();
        intent.setClass(mContext, XmlyZhuBoActivity.class);
        Bundle bundle = new Bundle();
        // The list is sent as a Serializable extra under the key "list". It holds only the entries
        // from the latest successful load, because the handler clears it first.
        bundle.putSerializable("list", mZhuBoCategoryList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showDialog() {
        // At most one dialog exists at a time; a call while one is showing neither opens another
        // nor queues another timeout.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(mContext, "", getResources().getString(R.string.cloud_data_loading), true);
            //小于TIME_DELAY内未移除UI自动关闭
            mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DIALOG, TIME_DELAY);
        }
    }

    private void dismissDialog() {
        // The null check makes repeated calls harmless, and clearing the field lets the next
        // showDialog create a fresh dialog.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showNetworkErrorToast() {
        // Reads resources through mContext, which the handler has already checked is not null
        // before any case calls this.
        Toast.makeText(mContext, mContext.getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
    }

    private void log(String str) {
        // Every message, including normal progress, is logged at error level under the class's
        // simple name.
        Log.e(TAG, str);
    }
}
