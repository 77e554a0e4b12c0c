/*
 * Shows one grocery merchant's storefront: a paged grid of the merchant's service types, a
 * category list for the selected service, and a paged goods list with a running cart total.
 * Loading runs as a chain of signed GET requests. First the special-offer counts are fetched, then
 * the categories, then the first page of goods, and createMyReqSuccessListener decides the next
 * step from its type tag. The cart lives in the "goodslist" and "totleprice" SharedPreferences,
 * which the goods adapters write and onResume re-reads. The fields curSid, curTypeId, curPage and
 * the static StaticData.preI/curI hold the current selection between callbacks.
 */
package com.mirobex.kuaida.activity.buyfood;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.custom.CustomProgressDialog;
import com.custom.WrapContentHeightViewPager;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.activity.homepage.SubmitPaymentDetail;
import com.mirobex.kuaida.activity.homepage.convenient.ActivityCommodityInfo;
import com.mirobex.kuaida.activity.homepage.food.ShopInfo;
import com.mirobex.kuaida.activity.shoppingcart.ShoppingCartList;
import com.mirobex.kuaida.adapter.BuyFoodTypeAdapter;
import com.mirobex.kuaida.adapter.GoodsItemAdapter1;
import com.mirobex.kuaida.adapter.GoodsItemAdapter2;
import com.mirobex.kuaida.adapter.GoodsItemAdapter3;
import com.mirobex.kuaida.adapter.HomePageIndustryAdapter;
import com.mirobex.kuaida.adapter.VegetableGoodsItemAdapter;
import com.mirobex.kuaida.bean.BuyCai;
import com.mirobex.kuaida.bean.GoodsItemBean;
import com.mirobex.kuaida.bean.OrderDishNewTypeBean;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.LogMsg;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;
import com.mirobex.kuaida.utils.StaticData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONException;

/**
 * 买菜商家的主页面
 */
public class VegetableLists extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * The channel sent in every URL, and the secret appended to the signing string before hashing.
     * Every URL builder below signs with the secret, so it must match what the server expects.
     */
    private static final String CHANNEL = "YOUR_CHANNEL_ID";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    private XListView lvGoods;//商品的列表
    private TextView tvTotleNumber, tvExpressMoney, tvTotlePrice, tvSubmit, tvShopDetail, tvGoodsType;//底部合计,提交的按钮
    private WrapContentHeightViewPager vpType;//分类的View Pager
    private LinearLayout llBackPage, llPoints;//返回,底部的点
    private ListView lvOrderType;
    //界面集合
    private List<BuyFoodTypeAdapter> typeAdaterList;
    /**
     * Categories of the current service, in server order. Index 0 may be the synthetic
     * special-offer entry, which the click and refresh code find by its id rather than by
     * position.
     */
    private List<OrderDishNewTypeBean> typeList;
    /**
     * Goods from every page loaded so far for the current category. It is cleared on a service
     * change, a category change and a pull refresh, and load-more only appends to it.
     */
    private List<GoodsItemBean> mList;
    //适配器
    private MyAdapter adapter;
    /**
     * Chosen once per first load from the "style" extra. Later pages only call
     * notifyDataSetChanged, so it must keep reading this activity's mList.
     */
    private BaseAdapter goodsAdapter;
    //布尔值
    private boolean analyBusinessTime, isRefresh = false, isFirstLoad = true;
    //数值
    private int width, curPage = 1, nums = 10, curI = 0, curPosition = 0, otype = 0, chagePosition = 0;
    //网络请求队列
    private RequestQueue queue;
    //图片加载
    private ImageLoader imageLoader;
    //提供者
    private PublicMethod publicMethod;
    //字符串
    private String name, typename, data, fileurl, cTime, oTime, speService;
    /**
     * The "1" default is only a placeholder; setType overwrites curSid with the first service id
     * before any request is sent.
     */
    private String mid, shopName, service, curSid = "1", curTypeId = "";
    //SharedPreference：
    private SharedPreferences spGoodsList, dSp, spTotlePrice;
    /**
     * These editors are also handed to the goods adapters, so the adapters and clearCache write
     * the same preference files that onResume and the submit check read.
     */
    private SharedPreferences.Editor editGoodsList, editTotlePrice;
    //进度条
    private CustomProgressDialog dialog;
    //提示窗
    private AlertDialog restDialog;
    //特价商品的数量
    private Map<String, Integer> map;
    //服务的分割符
    private String[] splits;
    /**
     * Parsed from order_money. When it is 0, the delivery-fee label is left unset.
     */
    private float expressMoneyLimit = 0;
    private String expressMoney = "0.00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initComponent, because initComponent looks up every view.
        // initComponent must then finish before the first request, because getSpecialGoods needs
        // mid and publicMethod.
        setContentView(R.layout.activity_buy_vegetables);
        /**
         * 初始化
         */
        initComponent();
        /**
         * 获取数据
         */
        getData(3, getSpecialGoods(curSid));

    }


    /**
     * 初始化方法
     */
    private void initComponent() {
        // The shared queue is also where getData adds requests tagged with this activity, so
        // queue.cancelAll(this) drops only this screen's pending calls.
        queue = SingleRequestQueue.getRequestQueue(this);
        /**
         * 初始化缓存机制
         */
        imageLoader = new ImageLoader(queue, NewsImageCache.getInstance(getApplicationContext()));

        dialog = CustomProgressDialog.createDialog(this);
        /**
         * 初始化提供者工具类
         */
        publicMethod = PublicMethod.getInstance(this);

        // The "services" preferences are handed to each BuyFoodTypeAdapter to draw the service
        // grid.
        dSp = getSharedPreferences("services", MODE_PRIVATE);

        // Maps special_id to the count returned by the special-goods request. It is filled before
        // the categories load and passed to most goods adapters.
        map = new HashMap<String, Integer>();

        llBackPage = (LinearLayout) findViewById(R.id.ll_backpage);
        llBackPage.setOnClickListener(this);

        llPoints = (LinearLayout) findViewById(R.id.ll_points);

        vpType = (WrapContentHeightViewPager) findViewById(R.id.vp_type);
        vpType.setOnPageChangeListener(this);

        tvGoodsType = (TextView) findViewById(R.id.tv_goodstype);

        lvGoods = (XListView) findViewById(R.id.lv_goods);
        // Pull-to-load is enabled, so XListView calls onRefresh and onLoadMore on this activity.
        lvGoods.setPullLoadEnable(true);
        lvGoods.setXListViewListener(this);
        lvGoods.setOnItemClickListener(this);

        tvTotleNumber = (TextView) findViewById(R.id.tv_totlenum);
        tvExpressMoney = (TextView) findViewById(R.id.tv_expressmoney);
        tvTotlePrice = (TextView) findViewById(R.id.tv_totleprice);

        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(this);

        tvShopDetail = (TextView) findViewById(R.id.tv_shopdetail);
        tvShopDetail.setOnClickListener(this);

        findViewById(R.id.rl_shoppingcart).setOnClickListener(this);

        lvOrderType = (ListView) findViewById(R.id.lv_ordertype);
        lvOrderType.setOnItemClickListener(this);

        mList = new ArrayList<GoodsItemBean>();

        fileurl = publicMethod.getFileUrl();

        spGoodsList = getSharedPreferences("goodslist", MODE_PRIVATE);
        editGoodsList = spGoodsList.edit();
        // The cart preferences are wiped every time this screen opens, so items picked at another
        // merchant do not carry over into this order.
        editGoodsList.clear();
        editGoodsList.commit();

        spTotlePrice = getSharedPreferences("totleprice", MODE_PRIVATE);
        editTotlePrice = spTotlePrice.edit();
        // The stored total starts at 0. The submit button refuses orders whose stored total is
        // below 1.
        editTotlePrice.putFloat("totleprice", (float) 0.0);
        editTotlePrice.commit();

        // Screen width saved elsewhere under "display". If nothing was saved it is 0, and that 0
        // is still passed to the service grid adapters.
        width = getSharedPreferences("display", MODE_PRIVATE).getInt("width", 0);

        // Both static page indices restart at page 0, matching the first dot that addPoints
        // highlights and the pager's first page.
        StaticData.preI = 0;
        StaticData.curI = 0;

        typeAdaterList = new ArrayList<BuyFoodTypeAdapter>();

        data = getIntent().getStringExtra("data");

        // The merchant arrives as a JSON string in the "data" extra and is bound to BuyCai by
        // fastjson.
        BuyCai bCai = JSONObject.parseObject(data, BuyCai.class);

        // Every ",5" substring is removed from the service list before it is split. For example
        // "1,5,7" becomes "1,7", so that service never gets a grid cell.
        service = bCai.getService().replaceAll(",5", "");
        mid = bCai.getMid();
        oTime = bCai.getOpen_time();
        cTime = bCai.getClose_time();
        expressMoney = bCai.getExpress_money();
        // order_money must be a numeric string, or Float.parseFloat throws here during onCreate.
        expressMoneyLimit = Float.parseFloat(bCai.getOrder_money());
        shopName = bCai.getName();

        speService = bCai.getSpecial_service();

        splits = service.split(",");

        // The page count is 2 when there are more than 4 services, otherwise 1. For example 6 ids
        // give 6/4 = 1.5, so 2 pages; exactly 4 ids give 1.0, so 1 page.
        float res = (float) splits.length / 4;

        int pageNum = res > 1 ? 2 : 1;

        // Dots must be added before setType, because onPageSelected indexes llPoints children by
        // page number.
        addPoints(pageNum);
        setType(pageNum, splits);

        // The fee text goes into the same label that the goods adapters receive as tvExpressMoney.
        if(expressMoneyLimit!=0){
            tvExpressMoney.setText("+￥" + expressMoney + "运费");
        }

        //不在营业时间内时提示
        if (!(analyBusinessTime = publicMethod.analyBusinessTime(oTime, cTime))) {
            // Outside opening hours only the submit button's background is swapped. The dialog's
            // single button just dismisses it, and browsing stays possible.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("商家休息中，暂时不接受新订单。");

            tvSubmit.setBackgroundResource(R.drawable.icon_nobtn);

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (restDialog != null) {
                        restDialog.dismiss();
                    }
                }
            });

            restDialog = builder.create();

            restDialog.show();
        }


    }


    /**
     * Builds one GridView page per pager page. Each page gets its own BuyFoodTypeAdapter, stored
     * in typeAdaterList by page index so changeService can reach the old and new pages.
     */
    private void setType(int pageNum, String[] splits) {
        LogMsg.i("service = " + service + " , length = " + splits.length + " , pageNum = " + pageNum);
        List<View> list = new ArrayList<View>();

        for (int i = 0; i < pageNum; i++) {
            View industryView = LayoutInflater.from(this).inflate(R.layout.item_homepage_industry, null);
            GridView gvIndustry = (GridView) industryView.findViewById(R.id.gv_industry);
            List<String> serList = new ArrayList<String>();
            int last;
            // Every page before the last takes exactly 4 ids; the last page takes all remaining
            // ids. For example, with 6 ids page 0 gets indices 0–3 and page 1 gets indices 4–5.
            if (i == pageNum - 1) {
                last = splits.length;
            } else {
                last = (i + 1) * 4;
            }
            for (int j = i * 4; j < last; j++) {
                serList.add(splits[j]);
            }
            BuyFoodTypeAdapter adapterNew = new BuyFoodTypeAdapter(i, this, width, serList, dSp, imageLoader, publicMethod);
            typeAdaterList.add(adapterNew);
            gvIndustry.setAdapter(adapterNew);

            // Each grid shares one listener body. The tapped page is not passed in; curI, which
            // onPageSelected keeps on the page currently showing, stands in for it.
            gvIndustry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap on the service already selected, on the same page, is ignored. Any
                    // other tap restarts the whole loading chain.
                    if (!(curPosition == position && chagePosition == curI)) {
                        // Requests still pending for the old service are cancelled, so a late
                        // reply cannot fill the lists with the wrong service's data.
                        queue.cancelAll(VegetableLists.this);
                        dialog.show();
                        chagePosition = curI;
                        curPage = 1;
                        curPosition = position;
                        // The category selection resets to row 0, matching the default selectItem
                        // of the MyAdapter that the new category response builds.
                        otype = 0;
                        changeService();
                    }

                }
            });
            list.add(industryView);
        }

        // The first service id becomes the current one, which is what onCreate's first
        // special-goods request uses.
        vpType.setAdapter(new HomePageIndustryAdapter(list));
        curSid = splits[0];
    }

    /**
     * 商品分类的链接
     */
    private String getTypeList(String serviceId) {
        // Builds a signed category URL. The same parameters go into a signing list and, prefixed
        // with "&", into a query list. Channel sits in the base URL, so it appears only once in
        // the query.
        List<String> sigList = new ArrayList<String>();
        List<String> urlList = new ArrayList<String>();
        // Seconds since the epoch, as a string. The one value is reused in both the signature and
        // the query.
        String timeStamp = System.currentTimeMillis() / 1000 + "";
        sigList.add("channel=" + CHANNEL);

        sigList.add("app_ver=" + StaticData.appVer);
        sigList.add("timestamp=" + timeStamp);
        sigList.add("mid=" + mid);
        sigList.add("service_id=" + serviceId);

        String sig = publicMethod.packageStringToUrl(sigList);
        // The joined parameter string plus APP_SECRET is hashed by CipherUtil, and the lowercase
        // result is sent as sig. The server can only match it if both lists carry the same values,
        // including the same timestamp.
        sig = sig + APP_SECRET;
        sig = CipherUtil.generatePassword(sig.trim());

        urlList.add("&app_ver=" + StaticData.appVer);
        urlList.add("&timestamp=" + timeStamp);
        urlList.add("&sig=" + sig.toLowerCase());
        urlList.add("&mid=" + mid);
        urlList.add("&service_id=" + serviceId);

        String url = publicMethod.getEntry() + "/merchant/type?channel=" + CHANNEL;
        url = url + publicMethod.packageStringToUrl(urlList);
        return url.trim();
    }

    /**
     * 商品列表的链接
     */
    private String getGoodsList(String typeId, String serviceId) {
        // Same signing scheme as getTypeList, with type_id, page and nums added. It reads the
        // field curPage, so callers must set the page before calling.
        List<String> sigList = new ArrayList<String>();
        List<String> urlList = new ArrayList<String>();
        String timeStamp = System.currentTimeMillis() / 1000 + "";
        sigList.add("channel=" + CHANNEL);
        sigList.add("app_ver=" + StaticData.appVer);
        sigList.add("timestamp=" + timeStamp);
        sigList.add("mid=" + mid);
        sigList.add("service_id=" + serviceId);
        sigList.add("type_id=" + typeId);
        sigList.add("page=" + curPage);
        sigList.add("nums=" + nums);

        String sig = publicMethod.packageStringToUrl(sigList);
        sig = sig + APP_SECRET;
        sig = CipherUtil.generatePassword(sig.trim());

        urlList.add("&app_ver=" + StaticData.appVer);
        urlList.add("&timestamp=" + timeStamp);
        urlList.add("&sig=" + sig.toLowerCase());
        urlList.add("&mid=" + mid);
        urlList.add("&service_id=" + serviceId);
        urlList.add("&type_id=" + typeId);
        urlList.add("&page=" + curPage);
        urlList.add("&nums=" + nums);

        String url = publicMethod.getEntry() + "/merchant/goodslist?channel=" + CHANNEL;
        url = url + publicMethod.packageStringToUrl(urlList);
        LogMsg.i("菜的列表的接口：" + url.trim());
        return url.trim();
    }

    /**
     * 网络请求成功监听器
     *
     * @param type 0:分类 ； 1:菜的列表; 其他:特价商品的数量
     */
    private Response.Listener<String> createMyReqSuccessListener(final int type) {
        // One factory serves all three request kinds. Tag 3 (special counts) chains to tag 0
        // (categories), which chains to tag 1 (first goods page). Only tag 1 ends the chain and
        // hides the progress dialog, except on the error paths.
        return new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(response);
                    org.json.JSONObject infoObject = jsonObject.getJSONObject("info");
                    String result = infoObject.getString("result");
                    // Only info.result "0" is handled as data. Any other code, together with
                    // info.msg, goes to publicMethod.analyResult.
                    if ("0".equals(result)) {
                        if (type == 0) {
                            LogMsg.i("商品分类response = " + response);
                            if (jsonObject.has("data")) {

                                // fastjson maps the "data" array to the category beans. The list's
                                // position then matches the rows of lvOrderType.
                                typeList = JSONArray.parseArray(jsonObject.getString("data"), OrderDishNewTypeBean.class);

                                // The special-service string is a comma-separated list of service
                                // ids. When it holds curSid, a synthetic "特价" category with id
                                // "20160107" is put first. The click, refresh and load-more code
                                // all recognise it by that id.
                                if (("," + speService + ",").contains("," + curSid + ",")) {
                                    OrderDishNewTypeBean odt = new OrderDishNewTypeBean();
                                    odt.setId("20160107");
                                    odt.setName("特价");
                                    typeList.add(0, odt);
                                }

                                adapter = new MyAdapter(VegetableLists.this, typeList);
                                lvOrderType.setAdapter(adapter);
                                //进来选择第一个选项
                                curTypeId = typeList.get(0).getId();
                                typename = typeList.get(0).getName();
                                tvGoodsType.setText(typename);

                                // The same membership test as above picks the endpoint. The
                                // special list comes from getTjlist, which takes no type or page.
                                if (("," + speService + ",").contains("," + curSid + ",")) {
                                    getData(1, getTjlist());
                                } else {
                                    getData(1, getGoodsList(curTypeId, curSid));
                                }

                            } else {
                                // With no "data" the service has no categories. The type label,
                                // the category list and any shown goods are all emptied.
                                dialog.hide();
                                tvGoodsType.setText("");
                                lvOrderType.setAdapter(null);
                                if (goodsAdapter != null) {
                                    mList.clear();
                                    goodsAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            if (1 == type) {
                                LogMsg.i("菜的列表response:" + response);
                                if (jsonObject.has("data")) {
                                    //有数据
                                    List<GoodsItemBean> pageGoods = JSONArray.parseArray(jsonObject.getString("data"), GoodsItemBean.class);

                                    // New pages are appended, not replaced. The list only resets
                                    // where callers clear mList first.
                                    mList.addAll(pageGoods);

                                    // isFirstLoad is true on screen start and again after every
                                    // category change, so a fresh adapter is built for a new
                                    // category.
                                    if (isFirstLoad) {
                                        // 商品行按商家的显示风格(行业)：生鲜用买菜行，便利店大图行，美食简单行，其他条码行
                                        String style = getIntent().getStringExtra("style");
                                        goodsAdapter = "2".equals(style) ? new VegetableGoodsItemAdapter(VegetableLists.this, mList, imageLoader, fileurl,
                                                editGoodsList, editTotlePrice, spGoodsList, spTotlePrice, tvTotlePrice, tvExpressMoney,
                                                tvTotleNumber, "h", expressMoneyLimit, publicMethod, map)
                                                : "3".equals(style) ? new GoodsItemAdapter2(VegetableLists.this, mList, imageLoader, fileurl,
                                                editGoodsList, editTotlePrice, spGoodsList, spTotlePrice, tvTotlePrice, tvExpressMoney,
                                                tvTotleNumber, "h", expressMoneyLimit, publicMethod, map)
                                                : "1".equals(style) ? new GoodsItemAdapter3(VegetableLists.this, mList, imageLoader, fileurl,
                                                editGoodsList, editTotlePrice, spGoodsList, spTotlePrice, tvTotlePrice, tvExpressMoney,
                                                tvTotleNumber, "h", expressMoneyLimit, publicMethod)
                                                : new GoodsItemAdapter1(VegetableLists.this, mList, imageLoader, fileurl,
                                                editGoodsList, editTotlePrice, spGoodsList, spTotlePrice, tvTotlePrice, tvExpressMoney,
                                                tvTotleNumber, "h", expressMoneyLimit, style, publicMethod, map);
                                        // Since a new adapter is attached, the list position
                                        // starts from the top for the new category.
                                        lvGoods.setAdapter(goodsAdapter);
                                        isFirstLoad = false;
                                    } else {
                                        goodsAdapter.notifyDataSetChanged();
                                    }
                                } else {

                                    //没有数据
                                    if (isFirstLoad) {
                                        // An empty first page detaches the adapter. An empty later
                                        // page leaves the rows already shown in place.
                                        lvGoods.setAdapter(null);
                                    }

                                }
                                // isRefresh is set true only after a goods response, which lets
                                // the next pull-to-refresh go ahead.
                                isRefresh = true;
                                dialog.hide();
                            } else {

                                LogMsg.i("response:" + response);

                                // Tag 3 path: each entry of data.special adds or overwrites one
                                // special_id → nums pair in map. Only then is the category request
                                // sent.
                                org.json.JSONObject dataObject = jsonObject.getJSONObject("data");
                                org.json.JSONArray specialArray = dataObject.getJSONArray("special");
                                for (int i = 0; i < specialArray.length(); i++) {
                                    org.json.JSONObject object = specialArray.getJSONObject(i);
                                    map.put(object.getString("special_id"), object.getInt("nums"));
                                }

                                getData(0, getTypeList(curSid));
                            }

                        }

                    } else {
                        // The dialog is hidden before analyResult, because this branch stops the
                        // chain.
                        dialog.hide();
                        //其他报错
                        publicMethod.analyResult(result, infoObject.getString("msg"), VegetableLists.this);
                    }
                } catch (JSONException e) {
                    // A malformed body, or a missing info, result or data key, lands here. The
                    // dialog is hidden and a generic retry message is shown.
                    e.printStackTrace();
                    dialog.hide();
                    publicMethod.toast("服务端无响应，请稍后重试！");
                }
            }
        };
    }

    private Response.ErrorListener createMyReqErrorListener() {


        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure on any step of the chain stops it here. The dialog is hidden
                // and publicMethod.toastError shows the error.
                dialog.hide();
                publicMethod.toastError(error);
            }
        };
    }

    private void onLoad() {
        // This is called right after a request is queued, so the refresh and load-more indicators
        // stop before the response arrives.
        lvGoods.stopRefresh();
        lvGoods.stopLoadMore();
        lvGoods.setRefreshTime("刚刚");
    }


    @Override
    public void onRefresh() {
        // The isRefresh gate blocks a new pull refresh until the previous goods response has come
        // back.
        if (isRefresh) {
            isRefresh = false;
            curPage = 1;
            mList.clear();
            if (goodsAdapter != null) {
                goodsAdapter.notifyDataSetChanged();
            }

            // The special-offer category is recognised by its synthetic id and reloaded from its
            // own endpoint.
            if ("20160107".equals(curTypeId)) {
                getData(1, getTjlist());
            } else {
                getData(1, getGoodsList(curTypeId, curSid));
            }


            onLoad();
        }

    }

    @Override
    public void onLoadMore() {
        // The special-offer list has no page parameter, so load-more does nothing for it.
        if (!"20160107".equals(curTypeId)) {
            curPage++;
            getData(1, getGoodsList(curTypeId, curSid));
            onLoad();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_ordertype://分类
                // Tapping the row that is already selected does nothing. Any other row resets
                // paging and forces a new adapter.
                if (otype != position) {
                    dialog.show();
                    otype = position;
                    adapter.setSelectItem(position);
                    // notifyDataSetInvalidated makes the category list redraw every row, so the
                    // highlight moves to the new selectItem.
                    adapter.notifyDataSetInvalidated();
                    isFirstLoad = true;
                    isRefresh = true;
                    curPage = 1;
                    curTypeId = typeList.get(position).getId();
                    typename = typeList.get(position).getName();
                    tvGoodsType.setText(typename);
                    mList.clear();
                    if (goodsAdapter != null) {
                        goodsAdapter.notifyDataSetChanged();
                    }

                    if ("20160107".equals(curTypeId)) {
                        getData(1, getTjlist());
                    } else {
                        getData(1, getGoodsList(curTypeId, curSid));
                    }
                }

                break;
            case R.id.lv_goods://商品列表
                // Goods rows are read at position - 1, so position 0 is treated as the XListView
                // header row. A position past mList's size is treated as the footer and triggers
                // load-more.
                if (position <= mList.size()) {
                    Intent intent = new Intent(VegetableLists.this, ActivityCommodityInfo.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mList.get(position - 1).getId());
                    bundle.putString("serId", curSid);
                    // Only the first image of the goods item is passed to the detail screen.
                    bundle.putString("image", mList.get(position - 1).getImage()[0]);
                    bundle.putString("mid", mid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    onLoadMore();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_backpage://返回
                finish();
                break;
            case R.id.tv_submit://提交
                String totleNumber = tvTotleNumber.getText().toString();
                // The count comes from the label text that onResume and the adapters keep up to
                // date. Integer.parseInt needs that text to be digits only.
                int totleNum = Integer.parseInt(totleNumber);
                if (publicMethod.isLoad()) {
                    // An order needs at least one item and a stored total of at least 1. For
                    // example, 2 items worth 0.80 are refused with the minimum-amount toast.
                    if (!(totleNum <= 0) && spTotlePrice.getFloat("totleprice", 0) >= 1) {
                        Intent intent = new Intent(VegetableLists.this, SubmitPaymentDetail.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("oTime", oTime);
                        bundle.putString("cTime", cTime);
                        bundle.putString("number", tvTotleNumber.getText().toString());
                        bundle.putString("sId", curSid);
                        bundle.putString("shopname", shopName);
                        bundle.putString("mid", mid);
                        bundle.putString("expressMoney", expressMoney);
                        bundle.putFloat("expressMoneyLimit", expressMoneyLimit);
                        intent.putExtras(bundle);
                        // Request code 10 pairs with onActivityResult, where result code 11
                        // empties the cart.
                        startActivityForResult(intent, 10);
                    } else {
                        publicMethod.toast("订单金额必须大于1元！");
                    }
                } else {
                    // When publicMethod.isLoad() is false, the code passes result code "3" to
                    // analyResult instead of opening checkout.
                    publicMethod.analyResult("3", "", this);
                }

                break;
            case R.id.rl_shoppingcart://购物车
                startActivity(new Intent(VegetableLists.this, ShoppingCartList.class));
                break;
            case R.id.tv_shopdetail://商家详情
                // Shop details open only when the merchant JSON supplied a non-empty mid.
                if (!(mid == null || "".equals(mid))) {
                    Intent intent2 = new Intent(VegetableLists.this, ShopInfo.class);
                    intent2.putExtra("mid", mid);
                    intent2.putExtra("name", shopName);
                    intent2.putExtra("isVegetables", true);
                    startActivity(intent2);
                }


                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // On result 11 from checkout the cart preferences are cleared and the footer is zeroed.
        // The shown rows are then redrawn from the emptied cart.
        if (requestCode == 10 & resultCode == 11) {
            clearCache();
            goodsAdapter.notifyDataSetChanged();
            tvTotlePrice.setText("￥0.00");
            tvTotleNumber.setText("0");
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 商品详情里加减的数量也记在goodslist里，回到列表时重算件数和合计
        int totleNum = 0;
        // Each value in "goodslist" must be a String whose first comma field is an item count. For
        // example, the values "2,..." and "3,..." give 5. A non-String value would fail the cast.
        for (Object cache : spGoodsList.getAll().values()) {
            totleNum += Integer.parseInt(((String) cache).split(",")[0]);
        }
        tvTotleNumber.setText(totleNum + "");
        // The total is shown straight from "totleprice", formatted by formatNumber00, so it also
        // reflects changes made on the detail screen.
        tvTotlePrice.setText("￥" + publicMethod.formatNumber00(null, spTotlePrice.getFloat("totleprice", 0) + ""));
        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }
    }

    /*服务切换*/
    private void changeService() {
        // The highlight is cleared on the page recorded as previous by onPageSelected, before the
        // newly selected cell is marked.
        typeAdaterList.get(StaticData.preI).setSelectItem(-1);
        typeAdaterList.get(StaticData.preI).notifyDataSetChanged();
        typeAdaterList.get(StaticData.preI).notifyDataSetInvalidated();


        // The service index is page × 4 + cell. For example, cell 2 on page 1 gives splits[6],
        // which matches the 4-per-page slicing in setType.
        curSid = splits[curI * 4 + curPosition];

        BuyFoodTypeAdapter adapterNew = typeAdaterList.get(curI);

        adapterNew.setSelectItem(curPosition);

        adapterNew.notifyDataSetInvalidated();

        // The goods of the old service are dropped now, so they are not shown while the new chain
        // loads.
        mList.clear();

        if (goodsAdapter != null) {
            goodsAdapter.notifyDataSetChanged();
        }

        tvGoodsType.setText("");

        // A service change restarts from the special-goods count, exactly as onCreate does, so map
        // is refreshed before the categories.
        getData(3, getSpecialGoods(curSid));
    }

    private void clearCache() {
        // Both cart files are reset together, so the item count read in onResume and the stored
        // total stay consistent.
        editGoodsList.clear();
        editGoodsList.commit();
        editTotlePrice.putFloat("totleprice", (float) 0.0);
        editTotlePrice.commit();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // The dot at the old StaticData.curI is unselected before the indices move on. preI keeps
        // that old page for changeService.
        llPoints.getChildAt(StaticData.curI).setBackgroundResource(R.drawable.icon_vegetables_unselect);
        llPoints.getChildAt(position).setBackgroundResource(R.drawable.icon_vegetables_select);

        StaticData.preI = StaticData.curI;
        StaticData.curI = position;
        curI = position;
    }

    private void addPoints(int pageNum) {
        for (int j = 0; j < pageNum; j++) {
            View view = new View(this);
            // The dots are fixed 60×10 pixel views, 20 pixels apart, all disabled so they take no
            // taps.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(60, 10);
            layoutParams.leftMargin = 20;
            view.setLayoutParams(layoutParams);
            view.setBackgroundResource(R.drawable.icon_vegetables_unselect);
            // Each dot's view id equals its page index.
            view.setId(j);
            view.setEnabled(false);
            llPoints.addView(view);
            // Child 0 is re-marked on every pass, so after the loop only the first dot shows as
            // selected.
            llPoints.getChildAt(0).setBackgroundResource(R.drawable.icon_vegetables_select);
        }
    }


    //特价商品数量的链接
    public String getSpecialGoods(String serId) {
        // Signed like the other URLs, but this one adds the user token. Here the query string is
        // written out by hand rather than joined through packageStringToUrl.
        long timestamp = System.currentTimeMillis() / 1000;
        List<String> list = new ArrayList<String>();
        list.add("channel=" + CHANNEL);
        list.add("token=" + publicMethod.getToken());
        list.add("app_ver=" + StaticData.appVer);
        list.add("mid=" + mid);
        list.add("service_id=" + serId);
        list.add("timestamp=" + timestamp);
        String sig = publicMethod.packageStringToUrl(list);
        sig = sig + APP_SECRET;
        // Here the whole hash is trimmed and lowercased, while getTypeList trims the input and
        // lowercases the output.
        sig = CipherUtil.generatePassword(sig).trim().toLowerCase();

        return publicMethod.getEntry() + "/user/specialgoods?" + "channel=" + CHANNEL + "&token=" + publicMethod.getToken() + "&app_ver=" + StaticData.appVer + "&mid=" + mid + "&service_id="
                + serId + "&timestamp=" + timestamp + "&sig=" + sig;
    }

    /**
     * Special-offer goods for the current service. It takes no type or page, so onRefresh reloads
     * it whole and onLoadMore skips it.
     */
    private String getTjlist() {
        long timestamp = System.currentTimeMillis() / 1000;
        List<String> list = new ArrayList<String>();
        list.add("channel=" + CHANNEL);
        list.add("token=" + publicMethod.getToken());
        list.add("app_ver=" + StaticData.appVer);
        list.add("mid=" + mid);
        list.add("service_id=" + curSid);
        list.add("timestamp=" + timestamp);
        String sig = publicMethod.packageStringToUrl(list);
        sig = sig + APP_SECRET;
        sig = CipherUtil.generatePassword(sig).trim().toLowerCase();

        return publicMethod.getEntry() + "/merchant/specialgoods?" + "channel=" + CHANNEL + "&token=" + publicMethod.getToken() + "&app_ver=" + StaticData.appVer + "&mid=" + mid + "&service_id="
                + curSid + "&timestamp=" + timestamp + "&sig=" + sig;
    }

    private void getData(int tag, String url) {
        if (publicMethod.checkNetwork()) {
            StringRequest stringRequest = new StringRequest(url, createMyReqSuccessListener(tag), createMyReqErrorListener());
            // Volley waits 20000 ms per attempt, retries once, and uses a backoff multiplier of
            // 1.0, so the timeout stays the same on the retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
            // 以本页为标记，切换服务和退出时取消未返回的请求
            stringRequest.setTag(this);
            // Requests are only queued when checkNetwork passes. Otherwise the call does nothing,
            // and the progress dialog shown by the caller stays up.
            queue.add(stringRequest);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling first means no listener runs after the lists below are cleared and set to
        // null.
        queue.cancelAll(this);
        dialog.dismiss();

        mList.clear();

        if (typeList != null) {
            typeList.clear();
            typeList = null;
        }

        typeAdaterList.clear();

        // Any later use of these fields on this instance would hit null. This relies on the
        // cancelAll above having stopped every callback.
        mList = null;
        typeAdaterList = null;

        adapter = null;
        goodsAdapter = null;
    }

    /**
     * Category list adapter. The only state it holds beyond its data is the highlighted row, which
     * the activity moves with setSelectItem.
     */
    class MyAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * This inner mList shadows the activity's goods list of the same name and holds the
         * category beans instead.
         */
        private List<OrderDishNewTypeBean> mList;

        /**
         * Starts at 0, so a newly built adapter highlights the first category, matching the
         * curTypeId picked from typeList.get(0).
         */
        private int selectItem = 0;

        public MyAdapter(Context context, List<OrderDishNewTypeBean> list) {
            super();
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled through ViewHolder, so every branch below must set both the icon
            // and the background, or old row state would show through.
            ViewHolder holder = null;
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_orderdish_new, null);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_type);
                holder.ivGreenBar = (ImageView) convertView.findViewById(R.id.iv_green_bar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The name is written into the activity's name field rather than a local variable.
            name = mList.get(position).getName();

            holder.tvName.setText(name);

            // The special-offer row, found by its synthetic id, gets a left icon. Bounds must be
            // set before setCompoundDrawables, or the drawable has no size.
            if ("20160107".equals(mList.get(position).getId())) {
                Drawable nav_up = getResources().getDrawable(R.drawable.icon_tejiaty);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                holder.tvName.setCompoundDrawables(nav_up, null, null, null);

            } else {
                holder.tvName.setCompoundDrawables(null, null, null, null);
            }


            // The selected row shows the green bar on white, and other rows are made fully
            // transparent.
            if (position == selectItem) {
                holder.ivGreenBar.setVisibility(View.VISIBLE);
                holder.tvName.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                holder.ivGreenBar.setVisibility(View.GONE);
                holder.tvName.setBackgroundColor(Color.parseColor("#00000000"));
            }

            return convertView;
        }

        /**
         * Callers must call notifyDataSetInvalidated or notifyDataSetChanged afterwards, or the
         * highlight stays on the old row.
         */
        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        class ViewHolder {
            TextView tvName;// 品种名
            ImageView ivGreenBar;
        }
    }
}
