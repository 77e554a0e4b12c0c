/*
 * Shows a list of goods in two row layouts: a regular row, and a special-price row when the item
 * has a non-empty special_id. Each row has add and reduce buttons that change the shown quantity,
 * the shared total-count label and a running total price. The total price is stored under
 * "totleprice" in one SharedPreferences, and the cart entry is stored under the item id in
 * another, as "num,name,price,imageKey,sku". When a row is bound, its count is read back from that
 * cart store, so the preferences are what survives view recycling. Special rows also check a
 * purchase quota, the amount already bought from map, and the remaining special stock. They show a
 * one-time notice dialog.
 */
package com.mirobex.kuaida.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
 * @Description:商品条目适配器
 */
public class GoodsItemAdapter1 extends BaseAdapter {

    /**
     * These view-type values must fall in 0..getViewTypeCount()-1, so 0 and 1, or BaseAdapter's
     * recycling breaks.
     */
    private final int TYPE1 = 0;
    private final int TYPE2 = 1;
    private Context mContext;
    private List<GoodsItemBean> mList;
    private ImageLoader loader;
    private String fileUrl;
    /**
     * Cart entries are read from spGoodsList but written through this editor. A row shows its
     * saved count after rebinding only if this editor belongs to that same preferences file.
     */
    private SharedPreferences.Editor editor;
    /**
     * Paired with spTotlePrice the same way. Every tap reads the total from spTotlePrice and
     * writes the new value back through this editor.
     */
    private SharedPreferences.Editor totlePriceEditor;
    private TextView tvTotlePrice;
    private TextView tvExpress;
    private SharedPreferences spGoodsList;
    private SharedPreferences spTotlePrice;
    private TextView tvTotleNum;
    /**
     * Only when this equals "h" does a reduce that drops the total below expressMoneyLimit show
     * the express notice again. Adding hides it whatever this holds.
     */
    private String process;
    private float expressMoneyLimit;
    /**
     * Only the value "2" turns on stock checks and the low-stock label for regular rows.
     */
    private String tradeId;
    private PublicMethod publicMethod;
    /**
     * Maps special_id to the number already bought. A missing key counts as 0.
     */
    private Map<String, Integer> map;
    /**
     * One flag for the whole adapter, so the special-item dialog appears once per adapter
     * instance, not once per row.
     */
    private boolean isFirst;


    /**
     * Stores references only. The adapter reads the caller's list, views and preferences directly,
     * so changes the caller makes to them are what the rows show.
     */
    public GoodsItemAdapter1(Context context, List<GoodsItemBean> mList, ImageLoader loader, String fileUrl, SharedPreferences.Editor editor, SharedPreferences.Editor totlePriceEditor, SharedPreferences spGoodsList, SharedPreferences spTotlePrice, TextView tvTotlePrice, TextView tvExpress, TextView tvTotleNum, String process, float expressMoneyLimit, String tradeId, PublicMethod publicMethod, Map<String, Integer> map) {
        this.mContext = context;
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
        this.tradeId = tradeId;
        this.publicMethod = publicMethod;
        this.map = map;
        this.isFirst=true;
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
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        int type;
        // "".equals(null) is false, so a null special_id reaches the null check and falls to TYPE1
        // instead of throwing.
        if (!"".equals(mList.get(position).getSpecial_id()) && mList.get(position).getSpecial_id() != null) {
            type = TYPE2;
        } else {
            type = TYPE1;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two distinct values returned by getItemViewType.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {

            case TYPE1:
                final ViewHolder holder;
                // Because view types are declared, a recycled convertView here always came from
                // this same layout, so the tag cast to ViewHolder holds.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods1, null);
                    holder.ivGoods = (RoundImageView) convertView.findViewById(R.id.iv_goods);
                    holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tv_goodsname);
                    holder.tvBarcode = (TextView) convertView.findViewById(R.id.tv_barcode);
                    holder.tvGoodsNum = (TextView) convertView.findViewById(R.id.tv_goodsnum);
                    holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
                    holder.llAdd = (LinearLayout) convertView.findViewById(R.id.ll_add);
                    holder.llReduce = (LinearLayout) convertView.findViewById(R.id.ll_reduce);
                    holder.tvLastnumber=(TextView)convertView.findViewById(R.id.tv_lastnumber);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                final GoodsItemBean itemBean = mList.get(position);
                final String id = itemBean.getId();
                // Each bind first resets the count to "0", because a recycled view may still show
                // another item's count. The count is then the first field of the cart entry, for
                // example "3,Milk,2.5,k1,box" gives "3".
                String cache = spGoodsList.getString(id, "");
                holder.tvGoodsNum.setText("0");
                if (cache != null && !"".equals(cache)) {
                    String[] itemCache = cache.split(",");
                    holder.tvGoodsNum.setText(itemCache[0]);
                }
                final String name = itemBean.getName();
                final String sku= itemBean.getSku();
                holder.tvGoodsName.setText(name);
                // A barcode of "0" hides the label. getBarcode() must not be null here.
                if(itemBean.getBarcode().equals("0")){
                    holder.tvBarcode.setVisibility(View.GONE);
                }else {
                    holder.tvBarcode.setVisibility(View.VISIBLE);
                    holder.tvBarcode.setText(""+itemBean.getBarcode());
                }
                final String price = itemBean.getPrice();
                holder.tvPrice.setText(price);
                // Hidden on every bind so a recycled row does not keep a previous item's low-stock
                // text.
                holder.tvLastnumber.setVisibility(View.GONE);
                final String imageKey;
                // Uses the first image key. getImage() must return an array with at least one
                // element.
                imageKey = itemBean.getImage()[0];
                if (imageKey != null && !"".equals(imageKey)) {
                    String imageUrl = publicMethod.getImageUrl(fileUrl, "", imageKey, "1");
                    holder.ivGoods.setImageUrl(imageUrl, loader);
                }
                boolean countsStock = "2".equals(tradeId);
                //库存
                if(!"".equals(itemBean.getInventory())&countsStock){
                    if(Long.parseLong(itemBean.getInventory())<=500){
                        holder.tvLastnumber.setVisibility(View.VISIBLE);
                        holder.tvLastnumber.setText("库存"+itemBean.getInventory()+sku);
                    }
                }
                // The current count is taken from the row's own label, not from the cart store. A
                // stock of -1 means unlimited.
                holder.llAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strNum = holder.tvGoodsNum.getText().toString();
                        int num = Integer.parseInt(strNum);
                        long stock=-1L;
                        boolean countsStock = "2".equals(tradeId);
                        //库存
                        if(!"".equals(itemBean.getInventory())&countsStock){
                             stock= Long.parseLong(itemBean.getInventory());
                        }
                        // Blocks once the count reaches stock. With stock 5 and a count of 5 the
                        // toast shows and nothing changes.
                        if(stock!=-1L&&num>=stock){
                            publicMethod.toast("库存不够！");
                        }else {
                            num++;
                            String strTotleNum = tvTotleNum.getText().toString();
                            tvTotleNum.setText("" + (Integer.parseInt(strTotleNum) + 1));
                            holder.tvGoodsNum.setText(num + "");
                            // The total is read from preferences, not from the label, so all rows
                            // add to the same value. For example, 10.0 plus price "2.5" gives
                            // 12.5, and reaching expressMoneyLimit hides the express notice.
                            float totalPrice = spTotlePrice.getFloat("totleprice", 0);
                            totalPrice += Float.parseFloat(price);
                            if (totalPrice >= expressMoneyLimit) {
                                tvExpress.setVisibility(View.INVISIBLE);
                            }
                            tvTotlePrice.setText(publicMethod.formatNumber00(null,totalPrice+""));
                            totlePriceEditor.putFloat("totleprice", totalPrice).commit();
                            // Overwrites the whole entry with the new count. This is the format
                            // that bind splits on commas, so a name containing a comma still
                            // leaves the count as field one.
                            editor.putString(id, num + "," + name + "," + price + "," + imageKey + ","+sku).commit();
                        }
                    }
                });
                // Does nothing at 0, so counts and totals never go below zero through this button.
                holder.llReduce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strNum = holder.tvGoodsNum.getText().toString();
                        int num = Integer.parseInt(strNum);
                        if (num > 0) {
                            num--;
                            holder.tvGoodsNum.setText(num + "");
                            float totalPrice = spTotlePrice.getFloat("totleprice", 0);
                            totalPrice -= Float.parseFloat(price);
                            // The float is recomputed by subtraction, so repeated add/reduce can
                            // leave a small rounding residue. formatNumber00 is what the label
                            // shows.
                            if (totalPrice < expressMoneyLimit && "h".equals(process)) {
                                tvExpress.setVisibility(View.VISIBLE);
                            }
                            tvTotlePrice.setText(publicMethod.formatNumber00(null,totalPrice+""));
                            String strTotleNum = tvTotleNum.getText().toString();
                            tvTotleNum.setText("" + (Integer.parseInt(strTotleNum) - 1));
                            totlePriceEditor.putFloat("totleprice", totalPrice).commit();
                            // At zero the entry is removed rather than stored as 0. The next bind
                            // finds "" and shows the default "0".
                            if (num != 0) {
                                editor.putString(id, num + "," + name + "," + price + "," + imageKey + ","+sku).commit();
                            } else {
                                editor.remove(id).commit();
                            }
                        }
                    }
                });
                break;

            // Special-price rows use their own holder and layout.
            case TYPE2:
                final ViewHolder2 holder2;
                if (convertView == null) {
                    holder2 = new ViewHolder2();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods1_tejia, null);
                    holder2.ivGoods = (RoundImageView) convertView.findViewById(R.id.iv_goods);//商品图像
                    holder2.tvGoodsname = (TextView) convertView.findViewById(R.id.tv_goodsname);//商品名称
                    holder2.tvBarcode=(TextView) convertView.findViewById(R.id.tv_last);
                    holder2.tvOmoney = (TextView) convertView.findViewById(R.id.tv_omoney);//原价
                    holder2.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);//特价
                    holder2.tvInventory = (TextView) convertView.findViewById(R.id.tv_inventory);//库存
                    holder2.tvDate = (TextView) convertView.findViewById(R.id.tv_date);//日期
                    holder2.llAdd = (LinearLayout) convertView.findViewById(R.id.ll_add);
                    holder2.llReduce = (LinearLayout) convertView.findViewById(R.id.ll_reduce);
                    holder2.tvGoodsnum = (TextView) convertView.findViewById(R.id.tv_goodsnum);
                    convertView.setTag(holder2);
                } else {
                    holder2 = (ViewHolder2) convertView.getTag();
                }
                final GoodsItemBean gBean = mList.get(position);
                final String gid = gBean.getId();
                final String quota = gBean.getSpecial_quota();
                final String gname = gBean.getName();
                final String gsku= gBean.getSku();
                final String tejia = gBean.getSpecial_price();
                final String gimageKey = gBean.getImage()[0];
                // Remaining special stock is special_inventory minus special_sold, clamped at 0.
                // For example, 10 and 12 give 0, which blocks every add below. Both values must be
                // integer strings.
                final int inventory = Integer.parseInt(gBean.getSpecial_inventory())
                        - Integer.parseInt(gBean.getSpecial_sold());
                final int stock=inventory<0?0:inventory;
                String gcache = spGoodsList.getString(gid, "");
                holder2.tvGoodsnum.setText("0");
                if(gBean.getBarcode().equals("0")){
                    holder2.tvBarcode.setVisibility(View.GONE);
                }else {
                    holder2.tvBarcode.setVisibility(View.VISIBLE);
                    holder2.tvBarcode.setText(""+gBean.getBarcode());
                }
                // Same restore as regular rows: the count is the first field of the stored entry,
                // after a reset to "0".
                if (gcache != null && !"".equals(gcache)) {
                    String[] gitemCache = gcache.split(",");
                    holder2.tvGoodsnum.setText(gitemCache[0]);
                }
                // The original price is struck through next to the special price.
                holder2.tvOmoney.setText("￥" + gBean.getPrice());
                holder2.tvOmoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
                holder2.tvGoodsname.setText(gname);
                holder2.tvPrice.setText("￥" + gBean.getSpecial_price());
                holder2.tvInventory.setText(stock + "");
                // The validity text is built from the special start and end times by getTjtime.
                holder2.tvDate.setText(publicMethod.getTjtime(gBean.getSpecial_start_time(), gBean.getSpecial_end_time()));
                if (gimageKey != null && !"".equals(gimageKey)) {
                    String imageUrl = publicMethod.getImageUrl(fileUrl, "", gimageKey, "1");
                    holder2.ivGoods.setImageUrl(imageUrl, loader);
                }
                // The dialog on the first tap does not stop the add; the checks below still run.
                holder2.llAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strNum = holder2.tvGoodsnum.getText().toString();
                        int num = Integer.parseInt(strNum);
                        int speNums = 0;
                        if (map.get(gBean.getSpecial_id()) != null) {
                            speNums = map.get(gBean.getSpecial_id());
                        }
                       if(isFirst){
                           isFirst=false;
                           AlertDialog.Builder dialog=new AlertDialog.Builder(mContext);
                           dialog.setTitle("请注意:");
                           dialog.setMessage("特价商品不能加入购物车,请点击提交付款!");
                           dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   dialog.dismiss();
                               }
                           }).create().show();
                       }
                        // Three checks run in order. Suppose quota 3 and speNums 3: the toast says
                        // already bought. With speNums 1 and count 2, 2 < 3-1 fails, so the "限购3件"
                        // toast shows. If the quota passes, the count must still be below stock.
                        if (speNums < Integer.parseInt(gBean.getSpecial_quota())) {
                            if (num < Integer.parseInt(gBean.getSpecial_quota()) - speNums) {
                                if (num < stock) {

                                    num++;
                                    String strTotleNum = tvTotleNum.getText().toString();
                                    tvTotleNum.setText("" + (Integer.parseInt(strTotleNum) + 1));
                                    holder2.tvGoodsnum.setText(num + "");
                                    float totalPrice = spTotlePrice.getFloat("totleprice", 0);
                                    // Totals and the cart entry use the special price, not the
                                    // original price.
                                    totalPrice += Float.parseFloat(tejia);
                                    if (totalPrice >= expressMoneyLimit) {
                                        tvExpress.setVisibility(View.INVISIBLE);
                                    }
                                    tvTotlePrice.setText(publicMethod.formatNumber00(null,totalPrice + ""));
                                    totlePriceEditor.putFloat("totleprice", totalPrice).commit();
                                    editor.putString(gid, num + "," + gname + "," + tejia + "," + gimageKey + ","+gsku).commit();
                                } else {
                                    publicMethod.toast("库存不足");
                                }
                            } else {
                                publicMethod.toast("限购" + quota + "件");
                            }
                        } else {
                            publicMethod.toast("您已经购买过该商品");
                        }
                    }
                });
                // Mirrors the regular reduce, using the special price and the gid key.
                holder2.llReduce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String strNum = holder2.tvGoodsnum.getText().toString();
                        int num = Integer.parseInt(strNum);
                        if (num > 0) {
                            num--;
                            holder2.tvGoodsnum.setText(num + "");
                            float totalPrice = spTotlePrice.getFloat("totleprice", 0);
                            totalPrice -= Float.parseFloat(tejia);
                            if (totalPrice < expressMoneyLimit && "h".equals(process)) {
                                tvExpress.setVisibility(View.VISIBLE);
                            }
                            tvTotlePrice.setText(publicMethod.formatNumber00(null,totalPrice + ""));
                            String strTotleNum = tvTotleNum.getText().toString();
                            tvTotleNum.setText("" + (Integer.parseInt(strTotleNum) - 1));
                            totlePriceEditor.putFloat("totleprice", totalPrice).commit();
                            if (num != 0) {
                                editor.putString(gid, num + "," + gname + "," + tejia + "," + gimageKey + ","+gsku).commit();
                            } else {
                                editor.remove(gid).commit();
                            }
                        }
                    }
                });
            // TYPE2 has no break and falls through to here, which only breaks, so both cases end
            // at the return.
            default:
                break;
        }

        // Returns the freshly inflated or recycled view, with its listeners replaced on every
        // bind.
        return convertView;
    }

    /**
     * Caches the regular row's views. It is stored as the view tag, so findViewById runs only at
     * inflation.
     */
    class ViewHolder {
        RoundImageView ivGoods;
        TextView tvGoodsName;
        TextView tvPrice;
        TextView tvGoodsNum;
        TextView tvBarcode;
        LinearLayout llAdd;
        LinearLayout llReduce;
        TextView tvLastnumber;
    }

    /**
     * Caches the special row's views. tvBarcode is bound to the tv_last view of that layout.
     */
    class ViewHolder2 {
        RoundImageView ivGoods;
        TextView tvGoodsname;
        TextView tvPrice;
        TextView tvDate;
        TextView tvInventory;
        TextView tvOmoney;
        LinearLayout llAdd;
        LinearLayout llReduce;
        TextView tvGoodsnum;
        TextView tvBarcode;
    }


}
