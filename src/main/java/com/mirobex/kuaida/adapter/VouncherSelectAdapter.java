/*
 * Shows the coupons offered for an order and marks the chosen one with a select icon. getView
 * binds each coupon's name and closing date and, through judgeStype, its voucher amounts or its
 * discount. It loads the logo through a shared bitmap cache or the Volley queue, and picks the
 * select icon from the state last passed to setSelectItem. Changing the marked row needs
 * setSelectItem followed by a list refresh. While deleteAll is false, every bind of the selectItem
 * row sends message 1 to the handler.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.custom.CircularImage;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.MyCouponItem;
import com.mirobex.kuaida.bean.MyCouponItemDetail;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.PublicMethod;
import com.mirobex.kuaida.utils.SingleRequestQueue;

import java.util.List;

/**
 * 订单中选择代金券代金券
 *
 */
public class VouncherSelectAdapter extends BaseAdapter {

    private Context mContext;
    private List<MyCouponItem> mList;
    /**
     * Fixed for the adapter's lifetime: "1" rows show buy and use amounts, "0" rows show the
     * discount.
     */
    private String type;
    /**
     * The app's one Volley queue, for fetching coupon logos.
     */
    private RequestQueue queue;
    /**
     * -1 matches no position, so no row shows the selected icon until setSelectItem picks one.
     */
    private int selectItem = -1;
    /**
     * isSelect set to true draws the chosen row as unselected; deleteAll draws every row as
     * unselected whatever selectItem is.
     */
    private boolean isSelect = false, deleteAll = false;
    private Handler handler;
    private String filUrl;
    private PublicMethod publicMethod;

    public VouncherSelectAdapter(Context context, List<MyCouponItem> mList, String type,
                                 SharedPreferences.Editor editor, Handler handler,String money,
                                 String filUrl,PublicMethod publicMethod) {
        super();
        mContext = context;
        this.mList = mList;
        this.type = type;
        this.queue = SingleRequestQueue.getRequestQueue(context);
        this.handler = handler;
        this.filUrl = filUrl;
        this.publicMethod = publicMethod;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_coupon, null);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

            holder.tv_buymoney = (TextView) convertView.findViewById(R.id.tv_buymoney);
            holder.tv_usemoney = (TextView) convertView.findViewById(R.id.tv_usemoney);
            holder.ll_daijin = (LinearLayout) convertView.findViewById(R.id.ll_daijin);
            holder.ll_zhekou = (LinearLayout) convertView.findViewById(R.id.ll_zhekou);
            holder.iv_icon = (CircularImage) convertView.findViewById(R.id.iv_icon);
            holder.tv_zhekou = (TextView) convertView.findViewById(R.id.tv_zhekou);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);

            convertView.setTag(holder);
        } else {
            holder = (VouncherSelectAdapter.ViewHolder) convertView.getTag();
        }
        final MyCouponItem myCouponItem = mList.get(position);
        MyCouponItemDetail detail = myCouponItem.getDetail();
        holder.tv_address.setText(detail.getName());
        // The closing time goes through formatDate1000 with a "yyyy-MM-dd" pattern, so only the
        // date part is shown.
        holder.tv_date.setText(publicMethod.formatDate1000(detail.getClose_time(),"yyyy-MM-dd"));

        judgeStype(holder.ll_daijin, holder.ll_zhekou, holder.tv_buymoney, holder.tv_usemoney, holder.tv_zhekou, detail);

        String logoKey = detail.getLogo();
        if (logoKey != null && !"".equals(logoKey)) {
            String logoUrl = publicMethod.getImageUrl(filUrl, "", logoKey, "2");
            getUserHead(logoUrl, holder.iv_icon);
        } else {
            // Clearing the tag keeps a late download for this recycled view's previous URL from
            // being drawn, and clearing the bitmap removes the old logo.
            holder.iv_icon.setTag(null);
            holder.iv_icon.setImageBitmap(null);
        }
        // deleteAll overrides selection and shows every row as unselected; rows other than
        // selectItem show the unselected icon.
        if(deleteAll){
            holder.iv_select.setImageResource(R.drawable.icon_noselect_coupon);
        }else {
            if (position == selectItem) {
                // Sent on every bind of this row, including repeated binds while scrolling and
                // when isSelect is true, so the handler may receive message 1 many times.
                handler.sendEmptyMessage(1);
                if (isSelect) {
                    holder.iv_select.setImageResource(R.drawable.icon_noselect_coupon);
                } else {
                    holder.iv_select.setImageResource(R.drawable.icon_usevouncher_select);
                }
            } else {
                holder.iv_select.setImageResource(R.drawable.icon_noselect_coupon);
            }
        }
        return convertView;
    }

    /**
     * Only records the state; the caller must refresh the list, for example with
     * notifyDataSetChanged, before the icons change.
     */
    public void setSelectItem(int selectItem,boolean isSelect,boolean deleteAll){
        this.selectItem = selectItem;
        this.isSelect = isSelect;
        this.deleteAll = deleteAll;
    }
    /**
     * For type "1" it shows the voucher block with the use amount struck through. For "0" it only
     * sets the discount text and leaves both blocks' visibility as inflated. Any other type
     * changes nothing.
     */
    public void judgeStype(LinearLayout ll_daijin, LinearLayout ll_zhekou, TextView tv_buymoney, TextView tv_usemoney, TextView tv_zhekou, MyCouponItemDetail detail) {
        if ("1".equals(type)) {
            ll_zhekou.setVisibility(View.GONE);
            ll_daijin.setVisibility(View.VISIBLE);
            tv_buymoney.setText((detail.getMoney_buy()));
            tv_usemoney.setText((detail.getMoney_use()));
            tv_usemoney.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else if ("0".equals(type)) {
            tv_zhekou.setText(detail.getDiscount());
        }
    }

    private void getUserHead(final String url, final CircularImage iv_icon) {
        // The shared cache is checked first to avoid a network request. Downloaded images are
        // requested at 300×300 ARGB_8888 and cached under their URL. Errors are ignored and leave
        // the view unchanged. The view keeps the URL it was last bound for, so a late image for a
        // recycled row is not shown.
        iv_icon.setTag(url);
        Bitmap bitmap = NewsImageCache.getInstance(mContext).getBitmap(url);
        if (bitmap != null) {
            iv_icon.setImageBitmap(bitmap);
        } else {
            ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    if (url.equals(iv_icon.getTag())) {
                        iv_icon.setImageBitmap(response);
                    }
                    NewsImageCache cache = NewsImageCache.getInstance(mContext);
                    cache.putBitmap(url, response);
                }
            }, 300, 300, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            queue.add(request);
        }
    }

    /**
     * Caches item_select_coupon's views so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView tv_address;
        private TextView tv_date;
        private TextView tv_buymoney;
        private TextView tv_usemoney;
        private LinearLayout ll_daijin;
        private LinearLayout ll_zhekou;
        private TextView tv_zhekou;
        private CircularImage iv_icon;
        private ImageView iv_select;

    }
}
