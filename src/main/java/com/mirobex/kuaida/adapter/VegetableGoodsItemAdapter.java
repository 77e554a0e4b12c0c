/*
 * Lists goods in two row layouts and lets the user change each item's quantity in the cart with
 * add and reduce buttons. getItemViewType picks the plain layout when an item has no special id
 * and the special-price layout when it has one. getView then binds the matching holder and
 * attaches fresh click listeners. Each click updates the row's count, the shared total-count and
 * total-price views, the running total stored under "totleprice", and the item's cart entry keyed
 * by item id. A cart entry is a comma-joined string whose first field is the quantity, and getView
 * reads that field back to restore counts when rows are rebound.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.GoodsItemBean;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;
import java.util.Map;

import me.maxwin.view.RoundImageView;

/**
 * 商品
 */
public class VegetableGoodsItemAdapter extends BaseAdapter {
    /**
     * Backing list; getCount, getItem and getView index it directly, so positions must stay within
     * its size.
     */
    private List<GoodsItemBean> mList;
    private Context mContext;
    /**
     * The two view-type values must lie in 0..getViewTypeCount()-1 so that ListView recycling
     * keeps each layout's rows apart.
     */
    private  final int TYPE1 = 0;
    private  final int TYPE2 = 1;
    private ImageLoader loader;
    private String fileUrl;
    /**
     * editor receives per-item cart entries keyed by item id; totlePriceEditor receives the
     * running total under "totleprice". Both are committed right after each put.
     */
    private SharedPreferences.Editor editor,totlePriceEditor;
    /**
     * Footer views shared by every row's click handlers; tvTotleNum must always hold an integer
     * string because each click parses it.
     */
    private TextView tvTotlePrice,tvExpress,tvTotleNum;
    private SharedPreferences spGoodsList,spTotlePrice;
    /**
     * Only compared with "h": in that case a reduce click that drops the total below
     * expressMoneyLimit shows tvExpress again.
     */
    private String process;
    /**
     * Price threshold: an add click that brings the total to this value or above hides tvExpress.
     */
    private float expressMoneyLimit;
    private PublicMethod publicMethod;
    /**
     * Maps a special id to a count that is subtracted from that special's quota; a missing key
     * counts as zero.
     */
    private Map<String,Integer> map;

    /**
     * Only stores the references it is given; views, preferences and editors are used directly by
     * the row listeners.
     */
    public VegetableGoodsItemAdapter(Context context, List<GoodsItemBean> mList, ImageLoader loader,
                                     String fileUrl, SharedPreferences.Editor editor,
                                     SharedPreferences.Editor totlePriceEditor, SharedPreferences spGoodsList,
                                     SharedPreferences spTotlePrice,
                                     TextView tvTotlePrice,TextView tvExpress,TextView tvTotleNum,
                                     String process,float expressMoneyLimit,PublicMethod publicMethod,Map<String,Integer> map

    ){
        super();
        mContext = context;
        this.mList = mList;
        this.loader = loader;
        this.fileUrl = fileUrl;
        this.editor = editor;
        this.totlePriceEditor = totlePriceEditor;
        this.tvTotlePrice = tvTotlePrice;
        this.tvExpress = tvExpress;
        this.spGoodsList = spGoodsList;
        this.spTotlePrice = spTotlePrice;
        this.tvTotleNum = tvTotleNum;
        this.process = process;
        this.expressMoneyLimit = expressMoneyLimit;
        this.publicMethod = publicMethod;
        this.map = map;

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

    /**
     * The first check also covers null, because "".equals(null) is false and the == null test
     * follows. Rows with no special id use TYPE1; any other value uses the special-price layout.
     */
    @Override
    public int getItemViewType(int position) {
        if("".equals(mList.get(position).getSpecial_id()) || mList.get(position).getSpecial_id() == null){
            return TYPE1;
        }else {
            return TYPE2;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return.
        return 2;
    }

    /**
     * Listeners are re-attached on every bind, so each one captures the current position's item
     * and not the item a recycled view showed before.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ViewHolder2 holder2 = null;
        switch (getItemViewType(position))
        {
            case TYPE1:
                if(convertView == null)
                {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods3, null);
                    holder.ivGoods = (RoundImageView) convertView.findViewById(R.id.iv_goods);
                    holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goodsname);
                    holder.tvGoodsNum = (TextView) convertView.findViewById(R.id.tv_goodsnum);
                    holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                    holder.llAdd = (LinearLayout) convertView.findViewById(R.id.ll_add);
                    holder.llReduce = (LinearLayout) convertView.findViewById(R.id.ll_reduce);
                    holder.tvLastnumber = (TextView) convertView.findViewById(R.id.tv_lastnumber);
                    convertView.setTag(holder);
                }else
                {
                    holder = (ViewHolder) convertView.getTag();
                }
                final GoodsItemBean itemBean = mList.get(position);
                final String id = itemBean.getId();
                // A stored entry looks like "3,name,2.5,imageKey,sku"; only the first field, the
                // quantity (3 here), is shown.
                final String cache = spGoodsList.getString(id,"");
                // Reset first so that a recycled row does not keep the previous item's count when
                // this item has no entry.
                holder.tvGoodsNum.setText("0");
                if(cache != null && !"".equals(cache))
                {
                    String[] split = cache.split(",");
                    holder.tvGoodsNum.setText(split[0]);
                }
                final String name = itemBean.getName();
                holder.tvGoodsName.setText(name);
                final String price = itemBean.getPrice();
                final String inventor = itemBean.getInventory();
                final String sku=itemBean.getSku();
                holder.tvPrice.setText(price);
                // Hidden by default and shown only for low stock, so a recycled row does not keep
                // another item's label.
                holder.tvLastnumber.setVisibility(View.GONE);
                // Only the first image is used, so getImage() must return a non-empty array.
                final String imageKey = itemBean.getImage()[0];

                // An inventory of at most 500 shows the stock label, for example "120" gives
                // "库存120" followed by the sku. An empty inventory skips the label, and non-numeric
                // text would throw NumberFormatException.
                if(!"".equals(itemBean.getInventory())&&Long.parseLong(itemBean.getInventory())<=500)
                {
                    holder.tvLastnumber.setVisibility(View.VISIBLE);
                    holder.tvLastnumber.setText("库存"+inventor+sku);
                }
                if(imageKey != null && !"".equals(imageKey))
                {
                    String imageUrl = publicMethod.getImageUrl(fileUrl,"",imageKey,"2");
                    holder.ivGoods.setImageUrl(imageUrl,loader);
                }
                // Final copy for the listeners; the quantity is read back from this row's TextView
                // rather than from mList, so the view text is the working count.
                final ViewHolder holderRef=holder;
                holder.llAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strNum = holderRef.tvGoodsNum.getText().toString();
                        int num = Integer.parseInt(strNum);
                        // Inventory is parsed again on each click; an empty one means unlimited.
                        int top="".equals(inventor)?Integer.MAX_VALUE:Integer.parseInt(inventor);

                        // With inventory "5", a count of 4 becomes 5, and a further click shows
                        // the stock toast.
                        if (num < top) {
                            num++;

                            String strTotleNum = tvTotleNum.getText().toString();
                            tvTotleNum.setText(Integer.parseInt(strTotleNum) + 1 + "");

                            holderRef.tvGoodsNum.setText(num + "");
                            // The total is read from preferences, not from the footer view, so
                            // every row adds to the same stored value. Example: stored 38.0 plus
                            // price "2.5" gives 40.5, and with a limit of 40 this hides tvExpress.
                            float totalPrice = spTotlePrice.getFloat("totleprice", 0);
                            totalPrice += Float.parseFloat(price);
                            if (totalPrice >= expressMoneyLimit) {
                                tvExpress.setVisibility(View.INVISIBLE);
                            }
                            tvTotlePrice.setText("￥" + publicMethod.formatNumber00(null, totalPrice + ""));
                            totlePriceEditor.putFloat("totleprice", totalPrice);
                            totlePriceEditor.commit();
                            // Rewrites the whole entry with the new count, keeping the field order
                            // that getView splits on.
                            editor.putString(id, num + "," + name + "," + price + "," + imageKey+","+sku);
                            editor.commit();
                        }else {
                            publicMethod.toast("库存不够！");
                        }
                    }
                });
                // Mirrors the add listener: it lowers this row's count, the footer count and the
                // stored total by one unit price.
                holder.llReduce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strNum = holderRef.tvGoodsNum.getText().toString();
                        float totalPrice = spTotlePrice.getFloat("totleprice",0);
                        int num = Integer.parseInt(strNum);
                        // At zero nothing changes, so the footer count and total cannot be
                        // decremented for an item not in the cart.
                        if(num > 0)
                        {
                            num--;
                            holderRef.tvGoodsNum.setText(num+"");
                            totalPrice = totalPrice - Float.parseFloat(price);
                            if(totalPrice <= 0) totalPrice = Math.abs(totalPrice);
                            // The express notice reappears only in process "h"; in other processes
                            // it stays as the add path left it.
                            if (totalPrice < expressMoneyLimit && "h".equals(process)) {
                                tvExpress.setVisibility(View.VISIBLE);
                            }
                            tvTotlePrice.setText("￥"+publicMethod.formatNumber00(null, totalPrice + ""));

                            String strTotleNum = tvTotleNum.getText().toString();
                            tvTotleNum.setText(Integer.parseInt(strTotleNum)-1+"");

                            totlePriceEditor.putFloat("totleprice", totalPrice);
                            totlePriceEditor.commit();
                            // An entry whose count reaches zero is removed, so only items with a
                            // positive quantity remain stored.
                            if(num != 0)
                            {
                                editor.putString(id,num+","+name+","+price+","+imageKey+","+sku);
                                editor.commit();
                            }else
                            {
                                editor.remove(id);
                                editor.commit();
                            }
                        }
                    }
                });
                break;
            // Special-price row: it shows the original price struck through, the special price,
            // the remaining special stock and the special's time range.
            case TYPE2:
                if(convertView == null) {
                    holder2 = new ViewHolder2();
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_goods1_tejia, null);
                    holder2.ivGoods = (RoundImageView) convertView.findViewById(R.id.iv_goods);
                    holder2.tvGoodsname = (TextView) convertView.findViewById(R.id.tv_goodsname);
                    holder2.tvOmoney = (TextView) convertView.findViewById(R.id.tv_omoney);
                    holder2.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                    holder2.tvInventory = (TextView) convertView.findViewById(R.id.tv_inventory);
                    holder2.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                    holder2.llAdd = (LinearLayout) convertView.findViewById(R.id.ll_add);
                    holder2.llReduce = (LinearLayout) convertView.findViewById(R.id.ll_reduce);
                    holder2.tvGoodsnum = (TextView) convertView.findViewById(R.id.tv_goodsnum);
                    convertView.setTag(holder2);
                }else{
                    holder2 = (ViewHolder2) convertView.getTag();
                }

                final GoodsItemBean gBean = mList.get(position);
                final String gid = gBean.getId();
                // Kept for the quota toast text; the checks in the add listener parse
                // getSpecial_quota() again.
                final String quota = gBean.getSpecial_quota();
                final String gcache = spGoodsList.getString(gid,"");
                holder2.tvGoodsnum.setText("0");
                if(gcache != null && !"".equals(gcache))
                {
                    String[] split = gcache.split(",");
                    holder2.tvGoodsnum.setText(split[0]);
                }
                final String gname = gBean.getName();
                final String gsku = gBean.getSku();
                final String tejia = gBean.getSpecial_price();
                final String gimageKey = gBean.getImage()[0];

                // Remaining special stock is inventory minus sold, clamped at zero. Example: "10"
                // and "12" give 0, so every add click shows the stock toast. Both values must be
                // numeric or parseInt throws.
                int remaining = Integer.parseInt(gBean.getSpecial_inventory())-Integer.parseInt(gBean.getSpecial_sold());
                if(remaining < 0) remaining = 0;

                holder2.tvOmoney.setText("￥"+gBean.getPrice());
                holder2.tvOmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder2.tvGoodsname.setText(gname);
                holder2.tvPrice.setText("￥"+gBean.getSpecial_price());
                holder2.tvInventory.setText(remaining + "");
                // The time-range text comes from the helper, built from the special's start and
                // end times.
                holder2.tvDate.setText(publicMethod.getTjtime(gBean.getSpecial_start_time(), gBean.getSpecial_end_time()));

                if( gimageKey != null && !"".equals(gimageKey))
                {
                    // "1" here and "2" in plain rows are passed unchanged to getImageUrl.
                    String imageUrl = publicMethod.getImageUrl(fileUrl,"",gimageKey,"1");
                    holder2.ivGoods.setImageUrl(imageUrl,loader);
                }
                final ViewHolder2 holder2Ref = holder2;
                // Remaining stock fixed at bind time; add clicks compare against this captured
                // value until the row is rebound.
                final int inventory = remaining;

                holder2.llAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strNum = holder2Ref.tvGoodsnum.getText().toString();
                        int num = Integer.parseInt(strNum);

                        int speNums = 0;
                        // Reads the count already recorded for this special id, defaulting to 0
                        // when absent.
                        if(map.get(gBean.getSpecial_id())!=null){
                            speNums = map.get(gBean.getSpecial_id());
                        }
                        /**限购总数*/
                        if(speNums < Integer.parseInt(gBean.getSpecial_quota())) {
                            /**在限购内*/
                            if (num < Integer.parseInt(gBean.getSpecial_quota()) - speNums) {
                                /**没超过库存*/
                                if (num < inventory) {
                                    // Reached only when speNums < quota, num < quota - speNums and
                                    // num < remaining. Example: with quota 3, speNums 1 and
                                    // remaining 5, the count rises 0→1→2, and the next click shows
                                    // "限购3件".
                                    num++;

                                    String strTotleNum = tvTotleNum.getText().toString();
                                    tvTotleNum.setText(Integer.parseInt(strTotleNum) + 1 + "");

                                    holder2Ref.tvGoodsnum.setText(num + "");
                                    float totalPrice = spTotlePrice.getFloat("totleprice", 0);
                                    // Special rows add the special price, not the regular price,
                                    // to the stored total.
                                    totalPrice += Float.parseFloat(tejia);
                                    if (totalPrice >= expressMoneyLimit) {
                                        tvExpress.setVisibility(View.INVISIBLE);
                                    }
                                    tvTotlePrice.setText("￥" + publicMethod.formatNumber00(null, totalPrice + ""));
                                    totlePriceEditor.putFloat("totleprice", totalPrice);
                                    totlePriceEditor.commit();
                                    // The entry stores the special price in its price field, so
                                    // stored cart entries carry the price actually charged.
                                    editor.putString(gid, num + "," + gname + "," + tejia + "," + gimageKey + "," + gsku);
                                    editor.commit();
                                } else {
                                    /**超过库存*/
                                    publicMethod.toast("库存不足");
                                }

                            } else {
                                /**超出限购*/
                                publicMethod.toast("限购" + quota + "件");
                            }
                        }else {
                            /**已经购买过限时*/
                            publicMethod.toast("您已经购买过该商品");
                        }
                    }
                });
                // Reduce for special rows: it decrements the count, subtracts the special price
                // from the stored total and updates the footer.
                holder2.llReduce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strNum = holder2Ref.tvGoodsnum.getText().toString();
                        int num = Integer.parseInt(strNum);
                        if(num > 0) {
                            num--;
                            holder2Ref.tvGoodsnum.setText(num + "");
                            float totalPrice = spTotlePrice.getFloat("totleprice", 0);
                            totalPrice = totalPrice - Float.parseFloat(tejia);
                            if (totalPrice < expressMoneyLimit && "h".equals(process)) {
                                tvExpress.setVisibility(View.VISIBLE);
                            }
                            tvTotlePrice.setText("￥" + publicMethod.formatNumber00(null, totalPrice + ""));
                            String strTotleNum = tvTotleNum.getText().toString();
                            tvTotleNum.setText(Integer.parseInt(strTotleNum) - 1 + "");
                            totlePriceEditor.putFloat("totleprice", totalPrice);
                            totlePriceEditor.commit();
                            // As in plain rows, a zero count removes the item's entry instead of
                            // storing "0,…".
                            if (num != 0) {
                                editor.putString(gid, num + "," + gname + "," + tejia + "," + gimageKey + "," + gsku);
                                editor.commit();
                            } else {
                                editor.remove(gid);
                                editor.commit();
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
        // Returns the bound view; getItemViewType never returns any value other than TYPE1 and
        // TYPE2.
        return convertView;
    }

    /**
     * Caches the views of item_goods3 so recycled plain rows skip findViewById.
     */
    class ViewHolder
    {
        RoundImageView ivGoods;
        TextView tvGoodsName;
        TextView tvGoodsNum;
        TextView tvPrice;
        LinearLayout llAdd;
        LinearLayout llReduce;
        TextView tvLastnumber;
    }

    /**
     * Caches the views of item_goods1_tejia for recycled special-price rows.
     */
    class ViewHolder2
    {
        RoundImageView ivGoods;
        TextView tvGoodsname;
        TextView tvOmoney;
        TextView tvPrice;
        TextView tvInventory;
        TextView tvDate;
        LinearLayout llAdd;
        LinearLayout llReduce;
        TextView tvGoodsnum;
    }
}
