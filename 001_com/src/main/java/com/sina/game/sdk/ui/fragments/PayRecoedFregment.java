/*
 * Shows a user's recharge order history in a paged list with three filter tabs: all, successful
 * and failed. A tab click, or the first resume, clears every cached list and resets the offset. It
 * then posts a query whose type is the tab's code, and the response is appended to that type's
 * list and shown through a newly built adapter. Scrolling to the bottom moves the offset on by ten
 * and posts again with currentType, so the last query's type governs later pages. The user id is
 * read from a local config file and cached once it is found.
 */
package com.sina.game.sdk.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.game.sdk.network.HttpMgr;
import com.sina.game.sdk.network.HttpUrl;
import com.sina.game.sdk.network.bean.params.QueryOrderRecordParams;
import com.sina.game.sdk.network.bean.result.QueryOrderRecordResult;
import com.sina.game.sdk.network.bean.result.QueryOrderRecordResult.Data;
import com.sina.game.sdk.ui.adapter.GetOrderListAdapter;
import com.sina.game.sdk.ui.view.XListView;
import com.sina.game.sdk.util.FileUtil;
import com.sina.game.sdk.util.Log;
import com.sina.game.sdk.util.ResManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*支付记录详情*/
@SuppressLint({ "UseSparseArrays", "SimpleDateFormat" })
public class PayRecoedFregment extends PayBeanFragment implements
        View.OnClickListener, XListView.IXListViewListener {

    private static final String TAG = PayRecoedFregment.class.getSimpleName();

    // Type codes sent as the query's type parameter and used by getOrderList to pick which cached
    // list to append to.
    public static final String ALL = "0";

    public static final String SUCCESS = "1";

    public static final String FAILD = "2";

    // Type of the last answered query; onLoadMore queries with it again, so loaded pages stay in
    // the same filter.
    public String currentType = ALL;

    // Accumulated pages per filter; only the list matching the current type gets filled, because
    // every new tab query clears all three.
    private List<Data> order_all;

    private List<Data> order_success;

    private List<Data> order_faild;

    // Offset sent as the query's start value: 0 for the first page, then 10, 20 and so on as
    // onLoadMore steps it.
    private int startPage;

    private XListView mListView;

    // Tab views keyed by their resource id, used to recolour the tabs and to find the "all" tab on
    // resume.
    private Map<Integer, TextView> TextViews;

    private String uid;

    // Page size sent as num; the response handler separately treats fewer than 10 rows as the last
    // page.
    private String numPage;

    public PayRecoedFregment() {
        super();

        order_all = new ArrayList<Data>();
        order_success = new ArrayList<Data>();
        order_faild = new ArrayList<Data>();

        startPage = 0;
        numPage = "10";

        TextViews = new HashMap<Integer, TextView>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(
                ResManager.layout("qlxc_pay_recharge_record"), container, false);
        init(view);
        return view;
    }

    private void init(View v) {
        Log.i(TAG, "init");
        // 查询全部
        TextView recordAllBtn = (TextView) v.findViewById(ResManager
                .id("pay_recharge_record_all"));
        // 只显示充值成功
        TextView recordSuccessBtn = (TextView) v.findViewById(ResManager
                .id("pay_recharge_record_success"));
        // 只显示充值失败
        TextView recordFaildBtn = (TextView) v.findViewById(ResManager
                .id("pay_recharge_record_faild"));
        // 加载
        mListView = (XListView) v
                .findViewById(ResManager.id("pay_recharge_record_lv"));

        // Pull-to-refresh is off, which is why onRefresh stays empty; only load-more at the bottom
        // fetches further pages through onLoadMore.
        mListView.setPullRefreshEnable(false);
        mListView.setXListViewListener(this);
        mListView.setPullLoadEnable(true);

        recordAllBtn.setOnClickListener(this);
        recordFaildBtn.setOnClickListener(this);
        recordSuccessBtn.setOnClickListener(this);

        TextViews.put(ResManager.id("pay_recharge_record_all"), recordAllBtn);
        TextViews.put(ResManager.id("pay_recharge_record_success"),
                recordSuccessBtn);
        TextViews.put(ResManager.id("pay_recharge_record_faild"),
                recordFaildBtn);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the "all" tab when nothing is cached for it; because any tab query clears
        // order_all, resuming while the success or failed tab is shown switches back to "all".
        if (order_all.isEmpty()) {
            queryRecordAll(TextViews.get(ResManager
                    .id("pay_recharge_record_all")));
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when the inherited isNetwork check returns false, so the lists and
        // the offset stay as they were.
        if (isNetwork()) {
            int id = v.getId();
            if (ResManager.id("pay_recharge_record_all") == id) {
                queryRecordAll((TextView) v);
            } else if (ResManager.id("pay_recharge_record_success") == id) {
                queryRecoedSuccess((TextView) v);
            } else if (ResManager.id("pay_recharge_record_faild") == id) {
                queryRecoedFaild((TextView) v);
            }
        }
    }

    private void queryRecordAll(TextView tv) {
        setTextViewColor(tv);
        // Clearing before posting restarts paging at offset 0, so the new tab's first page is not
        // appended to another tab's rows.
        setListClear();
        showProgressDialog(ResManager.getString("qlxc_network_loading"));
        postOrderList(ALL);
    }

    private void queryRecoedSuccess(TextView tv) {
        setTextViewColor(tv);
        setListClear();
        showProgressDialog(ResManager.getString("qlxc_network_loading"));
        postOrderList(SUCCESS);
    }

    private void queryRecoedFaild(TextView tv) {
        setTextViewColor(tv);
        setListClear();
        showProgressDialog(ResManager.getString("qlxc_network_loading"));
        postOrderList(FAILD);
    }

    private void setListClear() {
        order_all.clear();
        order_faild.clear();
        order_success.clear();
        startPage = 0;
    }

    private void setTextViewColor(View v) {
        int id = v.getId();
        // The Integer key is unboxed against the int id and compared by value; the clicked tab
        // gets the highlight colour and the other two get the normal text colour.
        for (Map.Entry<Integer, TextView> entry : TextViews.entrySet()) {
            Integer key = entry.getKey();
            TextView value = entry.getValue();
            if (key == id) {
                value.setTextColor(ResManager
                        .getColor("pay_btn_background"));
            } else {
                value.setTextColor(ResManager
                        .getColor("pay_text_color"));
            }
        }
    }

    /**
     * 获取用户id
     */
    private String getUserId() {
        // The file is read only while no uid is cached; if the JSON has no userId, uid stays empty
        // and the file is read again on the next query.
        if (TextUtils.isEmpty(uid)) {
            String json = FileUtil.readerStringFromSD("OtakuGames", "config.otaku");
            //json解析获取uid
            Gson gson = new Gson();
            Map<String, String> map = gson.fromJson(json,
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            // Gson gives null for empty input, and this guard turns that into a null uid instead
            // of a crash.
            uid = map == null ? null : map.get("userId");

        }
        return uid;
    }

    private void postOrderList(String type) {
        Log.d(TAG, "postOrderList: " + type);
        HttpMgr.getInstance().post(getActivity(),HttpUrl.getOrderRecord(),
                QueryOrderRecordResult.class,
                getQueryOrderRecordParams(type),
                new HttpMgr.Listener<QueryOrderRecordResult>() {

                    @Override
                    public void onResponse(QueryOrderRecordResult result) {
                        Log.d(TAG, "postOrderList: onResponse" + result.toString());
                        // An errorCode of "0" means success; any other code shows the server's
                        // error message in a toast and leaves the list as it was.
                        if (result.getErrorCode().equals("0")) {// 查询成功
                            List<Data> data = result.getData();
                            Log.d(TAG, "data = " + data);
                            // An empty first page (no data at offset 0) hides the list; null data
                            // on a later page falls to the else branch, which keeps load-more on
                            // and appends nothing.
                            if (data == null && startPage < 1) {
                                mListView.setVisibility(View.GONE);
                            } else {
                                // Fewer than 10 rows marks the last page, so load-more is turned
                                // off; for example, 7 rows at offset 20 stops paging after 27
                                // orders.
                                if (data != null && data.size() < 10) {
                                    mListView.setPullLoadEnable(false);
                                } else {
                                    mListView.setPullLoadEnable(true);
                                }
                                mListView.setVisibility(View.VISIBLE);
                                // Appends this page to the cached list for the type and passes the
                                // whole accumulated list to a fresh adapter, so earlier pages stay
                                // visible after a load-more.
                                List<Data> orderList = PayRecoedFregment.this
                                        .getOrderList(type, data == null ? new ArrayList<Data>() : data);
                                GetOrderListAdapter adapter = new GetOrderListAdapter(
                                        getActivity());
                                adapter.setListView(mListView);
                                adapter.setList((ArrayList<Data>) orderList);
                            }
                        } else {
                            Log.e(TAG, "postOrderList: onResponse 1");
                            Toast.makeText(getActivity(),
                                    result.getErrorMessage(), Toast.LENGTH_LONG)
                                    .show();
                        }

                        // Both outcomes close the progress dialog and end the list's loading
                        // state, so the footer can trigger another load.
                        cancelProgressDialog();
                        stopPullLoad();
                    }

                    @Override
                    public void onError(String error) {
                        cancelProgressDialog();
                        stopPullLoad();

                    }

                });
    }

    /**
     * 获取参数
     */
    private QueryOrderRecordParams getQueryOrderRecordParams(String type) {
        QueryOrderRecordParams params = new QueryOrderRecordParams();
        // The uid may be null when the config file has no userId, and it is sent as it is.
        params.setUid(getUserId());// 设置uid
        params.setType(type);
        params.setStart(startPage + "");
        params.setNum(numPage);

        return params;
    }

    private List<Data> getOrderList(String type, List<Data> list) {
        List<Data> orders = null;
        // A type that matches none of the three codes leaves orders null and currentType
        // unchanged.
        if (type.equals(ALL)) {
            currentType = ALL;
            this.order_all.addAll(list);
            orders = this.order_all;
        } else if (type.equals(FAILD)) {
            currentType = FAILD;
            this.order_faild.addAll(list);
            orders = this.order_faild;
        } else if (type.equals(SUCCESS)) {
            currentType = SUCCESS;
            this.order_success.addAll(list);
            orders = this.order_success;
        }
        return orders;
    }
    private void stopPullLoad(){
        Log.d(TAG, "stopPullLoad");

        // Skips the list calls when the view is not created yet or is not shown, for example after
        // an empty first page set it to GONE.
        if (mListView == null || !mListView.isShown()){
            return;
        }
        Log.d(TAG, "stopPullLoad 1");

        mListView.stopRefresh();
        Log.d(TAG, "stopPullLoad 2");
        mListView.stopLoadMore();
        Log.d(TAG, "stopPullLoad 3");
        // Stamps the current time, in yyyy-MM-dd HH:mm form, as the list's refresh time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");// 设置日期格式

        String date = dateFormat.format(new Date(System.currentTimeMillis()));

        mListView.setRefreshTime(date);
    }

    // Left empty because init disables pull-to-refresh.
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Moves on by one page of 10 and repeats the last query type; getOrderList appends the
        // results rather than replacing the list.
        startPage += 10;
        postOrderList(currentType);
    }

}
