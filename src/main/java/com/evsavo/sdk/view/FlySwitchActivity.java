/*
 * Lists the accounts saved in the local login table so the user can switch to one, log in with
 * another, or toggle an edit mode on the list. onCreate opens DBDao and builds the views, then
 * initView reads every row, sorts it with SwitchDateComparator and shows the first page. The
 * footer pulls later pages from that sorted copy. Switching posts the selected row's credentials
 * and device data to the login endpoint through SwitchLoginCallback, while the other-account
 * button starts FlyLoginActivity for a result. The errorCode, errorMsg and mLoginBean gathered
 * meanwhile become a single EvsaVo.mSwitchCallback call in onDestroy.
 */
package com.evsavo.sdk.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evsavo.sdk.EvsaVo;
import com.evsavo.sdk.adapter.SwitchAdapter;
import com.evsavo.sdk.bean.LoginBean;
import com.evsavo.sdk.bean.SwitchBean;
import com.evsavo.sdk.db.DBDao;
import com.evsavo.sdk.http.ApiEndpoints;
import com.evsavo.sdk.http.Json;
import com.evsavo.sdk.utils.ApiRequest;
import com.evsavo.sdk.utils.FlyMResource;
import com.evsavo.sdk.utils.ResultCodes;
import com.evsavo.sdk.utils.SdkConstants;
import com.evsavo.sdk.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FlySwitchActivity extends Activity implements View.OnClickListener {

    /**
     * Serves both as the request code and as the expected result code. LoginHttpCallback answers
     * with setResult(1, ...), which is what onActivityResult checks for.
     */
    static final int REQUEST_LOGIN = 1;

    /**
     * True while the list is in normal, non-editing mode. The same value is handed to the
     * adapter's setEditMode after each toggle.
     */
    boolean normalMode = true;
    ListView accountListView;
    TextView loadMoreFooter;

    /**
     * Holds only the pages shown so far and is the list the adapter was built with, while
     * allAccounts holds every saved row in sorted order.
     */
    List<SwitchBean> accountList;
    SwitchAdapter accountAdapter;

    private DBDao db;
    private List<SwitchBean> allAccounts;

    private Comparator<SwitchBean> accountComparator = new SwitchDateComparator(this);
    private boolean hasMoreData = true;
    private LinearLayout titleBackLayout;
    private TextView titleText;
    private TextView titleRightText;
    private TextView otherAccountButton;

    /**
     * Rows per page. The footer is shown only while more than this many rows remain beyond what is
     * shown.
     */
    private int pageSize = 20; // 每页显示多少条
    /**
     * Number of rows taken by the latest page fill, recomputed by initAccountList and
     * loadMoreAccounts.
     */
    private int loadCount = 0;
    /**
     * Position in accountList whose username and password getAccountParam sends. It must index an
     * existing row before switchAccount runs.
     */
    int selectedIndex = 0;

    LoginBean mLoginBean;
    /**
     * 0 means no switch happened and is reported as a cancel in onDestroy. CODE_OK means success,
     * and any other value is reported through onFail with errorMsg.
     */
    int errorCode = 0;
    String errorMsg = "";


    private void initTitleBar() {
        titleBackLayout = (LinearLayout) findViewById(FlyMResource.id("fly_layout_dialog_title_back"));
        titleText = (TextView) findViewById(FlyMResource.id("fly_tv_dialog_title"));
        titleText.setText("选择账号");

        titleRightText = (TextView) findViewById(FlyMResource.id("fly_tv_dialog_title_right"));
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText("编辑");

        // 给titleBackLayout添加点击事件
        titleBackLayout.setOnClickListener(this);
        // 给titleRightText添加点击事件
        titleRightText.setOnClickListener(this);

    }

    /**
     * Builds the request from getAccountParam, nests the device parameters under the device key,
     * and sends it to the login URL with a progress message. SwitchLoginCallback handles the
     * response.
     */
    final void switchAccount() {
        Json params = Util.mapToJson(getAccountParam());
        params.put("device", Util.mapToJson(ApiRequest.getDeviceParams(this)));

        ApiRequest.sendRequest(this, ApiEndpoints.loginUrl, params, "正在切换账号...", true, new SwitchLoginCallback(this));
    }

    /**
     * 加载所有account账号
     */
    private void loadAllAccounts() {
        allAccounts = new ArrayList<>();
        // Reads every saved row, and the cursor is closed once the loop has walked all of them.
        Cursor cursor = db.select("select * from login", null);
        while (cursor.moveToNext()) {
            String mem_id = cursor.getString(cursor.getColumnIndex("mem_id"));
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String date_time = cursor.getString(cursor.getColumnIndex("date_time"));

            SwitchBean account = new SwitchBean();
            account.username = username;
            account.password = password;
            account.mem_id = mem_id;
            account.date_time = date_time;
            allAccounts.add(account);
        }

        cursor.close();

        // 使用自定义的comparator对集合进行排序
        Collections.sort(allAccounts, accountComparator);

        // Sorting has already happened here, so each page is a slice of the sorted order.
        initAccountList();

    }

    private void initAccountList() {
        accountList = new ArrayList<>();

        // 初始化时判断是否要加载更多
        if (allAccounts.size() < pageSize + 1) {
            // Up to pageSize rows fit on one page. 20 rows gives hasMoreData false and loadCount
            // 20, 21 rows gives hasMoreData true and loadCount 20, and 0 rows gives an empty list.
            hasMoreData = false;
            loadCount = allAccounts.size();
        } else {
            hasMoreData = true;
            loadCount = pageSize;
        }

        for (int i = 0; i < loadCount; i++) {
            // Each shown row is a fresh SwitchBean copied field by field, so accountList never
            // holds the objects stored in allAccounts.
            SwitchBean account = new SwitchBean();
            account.mem_id = allAccounts.get(i).getMem_id();
            account.username = allAccounts.get(i).getUsername();
            account.password = allAccounts.get(i).getPassword();
            account.date_time = allAccounts.get(i).getDate_time();
            accountList.add(account);
        }

        // The adapter receives accountList itself, so rows later appended by loadMoreAccounts go
        // into the same list it reads.
        accountAdapter = new SwitchAdapter(this, accountList, db);
        accountListView.setAdapter(accountAdapter);

        accountAdapter.setActivity(FlySwitchActivity.this);
    }

    final void loadMoreAccounts() {
        // The adapter's count is taken as the number of rows already shown and becomes the start
        // index of the next page.
        int maxCount = accountAdapter.getCount();
        List<SwitchBean> moreAccounts = new ArrayList<>();

        // 加载更多时判断是否要移除FooterView
        if (allAccounts.size() - maxCount >= 0 && allAccounts.size() - maxCount < pageSize + 1) {
            // When between 0 and pageSize rows remain, this is the last page. With 45 saved rows
            // and 40 shown, 5 remain, so the footer is removed and 5 rows are loaded. With 20
            // shown, 25 remain, so the else branch loads 20 more.
            hasMoreData = false;
            accountListView.removeFooterView(loadMoreFooter);
            loadCount = allAccounts.size() - maxCount;
        } else {
            hasMoreData = true;
            accountListView.addFooterView(loadMoreFooter);
            loadCount = pageSize;
        }
        // Copies indices maxCount through maxCount + loadCount - 1 from the sorted list, for
        // example 20 to 39 for a full page after the first.
        for (int i = maxCount; i < loadCount + maxCount; i++) {
            SwitchBean account = new SwitchBean();
            account.username = allAccounts.get(i).getUsername();
            account.password = allAccounts.get(i).getPassword();
            account.mem_id = allAccounts.get(i).getMem_id();
            account.date_time = allAccounts.get(i).getDate_time();
            moreAccounts.add(account);
        }

        accountList.addAll(moreAccounts);
    }

    private HashMap<String, String> getAccountParam() {
        // Starts from the common init parameters and adds the session token, the selected row's
        // username and password, and the agentgame value from SdkConstants.
        HashMap<String, String> params = ApiRequest.getInitParams(this);
        params.put("user_token", SdkConstants.userToken);
        params.put("username", accountList.get(selectedIndex).getUsername());
        params.put("password", accountList.get(selectedIndex).getPassword());
        params.put("agentgame", SdkConstants.agentGame);
        return params;
    }

    private void initView() {
        accountListView = (ListView) findViewById(FlyMResource.id("fly_account_switch_listView"));
        otherAccountButton = (TextView) findViewById(FlyMResource.id("fly_tv_switch_account_other"));
        otherAccountButton.setOnClickListener(this);

        // The footer is built in code and the same instance is used for every add and remove call.
        loadMoreFooter = new TextView(this);
        loadMoreFooter.setText("查看更多");
        loadMoreFooter.setTextSize(12);
        loadMoreFooter.setTextColor(Color.parseColor("#666666"));
        loadMoreFooter.setGravity(Gravity.CENTER);
        loadMoreFooter.setPadding(0, 50, 0, 50);


        // Must run before the footer check below, since it sets hasMoreData.
        this.loadAllAccounts();
        // 初始化时判断 footerView是否显示
        if (hasMoreData) {
            accountListView.addFooterView(loadMoreFooter);
        } else {
            accountListView.removeFooterView(loadMoreFooter);
        }
        accountListView.setOnItemClickListener(new SwitchItemClickListener(this));

        loadMoreFooter.setOnClickListener(new SwitchFooterClickListener(this));
    }

    /**
     * Stores unixTime as the date_time of the row whose mem_id matches. If no row matches, nothing
     * changes.
     */
    final void updateUser(String mem_id, String unixTime) {
        ContentValues values = new ContentValues();
        values.put("date_time", unixTime);
        db.update("login", values, "mem_id=?", new String[]{mem_id});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for REQUEST_LOGIN with result code 1 is read. Everything else goes
        // straight to the superclass.
        if (requestCode == REQUEST_LOGIN && resultCode == REQUEST_LOGIN) {
            try {
                // A missing errorCode extra reads as 0 and counts as a cancel. A null data intent
                // throws here, and the catch leaves the previous state in place.
                if (data.getIntExtra("errorCode", 0) == ResultCodes.CODE_OK) {
                    errorCode = ResultCodes.CODE_OK;
                    mLoginBean = new LoginBean();
                    mLoginBean.setMem_id(data.getStringExtra("mem_id"));
                    mLoginBean.setCp_user_token(data.getStringExtra("cp_user_token"));
                    mLoginBean.setNickname(data.getStringExtra("nickname"));
                    // Closing right away makes onDestroy report onSuccess with the new login.
                    finish();
                } else if (data.getIntExtra("errorCode", 0) == 0) {
                    // 登录取消
                    errorCode = 0;
                } else {
                    // 其他错误码，统一返回 115
                    errorCode = ResultCodes.CODE_SWITCH_ACCOUNT_FAILED;
                    // Any code other than CODE_OK and 0 is stored as CODE_SWITCH_ACCOUNT_FAILED,
                    // keeping the server's message for onFail.
                    errorMsg = data.getStringExtra("errorMsg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // View ids are looked up by name through FlyMResource, so these names must match those
        // used in initTitleBar and initView.
        if (v.getId() == FlyMResource.id("fly_layout_dialog_title_back")) {
            finish();
        } else if (v.getId() == FlyMResource.id("fly_tv_dialog_title_right")) {
            // 点击了编辑按钮，判断当前模式，从普通模式转换为编辑模式
            if (normalMode) {
                // Entering edit mode hides the back area and the title, relabels the button, then
                // redraws the list.
                normalMode = !normalMode;
                titleRightText.setText("完成");
                titleBackLayout.setVisibility(View.INVISIBLE);
                titleText.setVisibility(View.INVISIBLE);
                accountAdapter.notifyDataSetChanged();
            }
            // 点击了完成按钮，判断当前模式，从编辑模式转换为普通模式
            else {
                normalMode = !normalMode;
                titleRightText.setText("编辑");
                titleBackLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                accountAdapter.notifyDataSetChanged();
            }
            // Runs after either branch, so the adapter always gets the already toggled value.
            accountAdapter.setEditMode(normalMode);
        } else if (v.getId() == FlyMResource.id("fly_tv_switch_account_other")) {
            // The switch extra makes LoginHttpCallback hand the login result back to this activity
            // before it closes.
            Intent intent = new Intent(this, FlyLoginActivity.class);
            intent.putExtra("intentFrom", "switch");
            startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FlyMResource must be initialised before any layout or id lookup goes through it.
        FlyMResource.initInstance(this);
        setContentView(FlyMResource.layout("fly_sdk_switch"));

        // The database is opened before initView, which reads it, and is closed in onDestroy.
        db = new DBDao(this);

        initTitleBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        db.closeDB();

        // needRelogin takes priority over the switch result and is cleared once onExit has been
        // called.
        if (null != EvsaVo.mSwitchCallback) {
            if (SdkConstants.needRelogin) {
                EvsaVo.mSwitchCallback.onExit();
                SdkConstants.needRelogin = false;
            } else {
                // 未切换账号，切换取消
                if (errorCode == 0) {
                    EvsaVo.mSwitchCallback.onCancel();
                }
                // 切换账号成功
                else if (errorCode == ResultCodes.CODE_OK) {
                    // In onActivityResult, CODE_OK is set only together with a new mLoginBean.
                    EvsaVo.mSwitchCallback.onSuccess(mLoginBean.getNickname(), mLoginBean.getMem_id(), mLoginBean.getCp_user_token());
                }
                // 切换失败，errorMsg 具体错误信息描述
                else {
                    EvsaVo.mSwitchCallback.onFail(errorCode, errorMsg);
                }

            }
        }

    }

    // 为返回键注册监听事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key is handled. In edit mode, back leaves edit mode
        // instead of closing, and the event is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (normalMode) {
                finish();
            } else {
                normalMode = !normalMode;
                titleRightText.setText("编辑");
                titleBackLayout.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                accountAdapter.notifyDataSetChanged();
                accountAdapter.setEditMode(normalMode);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
