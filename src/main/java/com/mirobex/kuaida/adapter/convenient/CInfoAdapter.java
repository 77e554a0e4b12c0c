package com.mirobex.kuaida.adapter.convenient;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.custom.CircularImage;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.EvaluateBean;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.PublicMethod;

public class CInfoAdapter extends BaseAdapter{
	private EvaluateBean[] evaluate;
	private Context context;
	private ImageLoader imageLoader;
	private RequestQueue queue;
	private String fileUrl="";
	private PublicMethod publicMethod;
	/**
	 * Holds the array by reference, so edits to it show on the next notifyDataSetChanged, and a
	 * null array fails at getCount.
	 */
	public CInfoAdapter(EvaluateBean[] evaluate,Context context,ImageLoader imageLoader,RequestQueue queue,String fileUrl,PublicMethod publicMethod) {
		this.evaluate=evaluate;
		this.context=context;
		this.imageLoader=imageLoader;
		this.queue=queue;
		this.fileUrl=fileUrl;
		this.publicMethod =publicMethod;
	}
	@Override
	public int getCount() {
		// One row per entry; an empty array gives an empty list.
		return evaluate.length;
	}

	@Override
	public Object getItem(int positoin) {
		return evaluate[positoin];
	}

	@Override
	public long getItemId(int positoin) {
		return positoin;
	}

	@Override
	public View getView(final int positoin, View convertView, ViewGroup parent) {
		ViewHolder mHolder=null;
		if (convertView == null) {
			mHolder= new ViewHolder();
			// Inflates with a null parent, so the root layout params of the item layout are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_convenient_info, null);
			mHolder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			mHolder.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
			mHolder.tv_contents=(TextView)convertView.findViewById(R.id.tv_contents);
			mHolder.iv_icon=(CircularImage)convertView.findViewById(R.id.iv_icon);
			mHolder.ll_photos=(LinearLayout)convertView.findViewById(R.id.ll_photos);
			mHolder.ll_stars=(LinearLayout)convertView.findViewById(R.id.ll_stars);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder)convertView.getTag();
		}
		EvaluateBean bean=evaluate[positoin];
		// The star count must be a decimal integer string; null or other text throws
		// NumberFormatException and the row fails.
		int number=Integer.parseInt(bean.getStar());
		// Lights the first count stars and empties the rest, so a recycled row keeps no star of
		// its earlier item.
		starNumbers(number,mHolder.ll_stars);
		mHolder.tv_name.setText(bean.getNickname());
		mHolder.tv_time.setText(publicMethod.formatDate1000(bean.getCreate_time(),"yyyy-MM-dd HH:mm"));
		mHolder.tv_contents.setText(bean.getContent());
		String images=bean.getImage();
		// A null image field becomes an empty array so the loop below has nothing to walk.
		String[] imageurls=images==null?new String[0]:images.split(",");
		if (images==null|"".equals(images)) {
			mHolder.ll_photos.setVisibility(View.GONE);
		}else{
			if ("".equals(images)||images==null) {
				mHolder.ll_photos.setVisibility(View.GONE);
			}else{
				mHolder.ll_photos.setVisibility(View.VISIBLE);
				for (int i = 0; i < mHolder.ll_photos.getChildCount(); i++) {
					// Each slot of ll_photos shows its URL or is cleared, so a recycled row keeps no
					// earlier photo; URLs past the slots are not shown.
					NetworkImageView image=(NetworkImageView)mHolder.ll_photos.getChildAt(i);
					if (i < imageurls.length && imageurls[i] != null&!"".equals(imageurls[i])) {
						// The "1" argument picks the small picture variant, as the variable name
						// uses it.
						String smallPicUrl = publicMethod.getImageUrl(fileUrl, "", imageurls[i], "1");
						image.setImageUrl(smallPicUrl, imageLoader);
					} else {
						image.setImageUrl(null, imageLoader);
					}
				}
			}
		}
			// The avatar path comes from the hex digest of the uid: its first two characters make
			// a folder, for example digest "ab12..." gives fileUrl + "1/ab/ab12..._3.jpg". The
			// earlier user's avatar of a recycled row is cleared first.
			mHolder.iv_icon.setImageDrawable(null);
			String userIdMd5 = CipherUtil.generatePassword(bean.getUid());
			if (userIdMd5 != null&!"".equals(userIdMd5)) {
				String mSmallPic = fileUrl + "1/"
						+ userIdMd5.substring(0, 2).toLowerCase() + "/"
						+ userIdMd5.toLowerCase() + "_3" + ".jpg";
				getUserHead(mSmallPic, mHolder.iv_icon);
			}
		
		return convertView;
	}
	/**
	 * Shows the cached bitmap when present, else downloads it at most 300 by 300 and caches it by
	 * URL; errors leave the view as it is.
	 */
	private void getUserHead(final String url, final CircularImage iv_icon) {
		if (url != null&!"".equals(url)) {
			NewsImageCache cache = NewsImageCache.getInstance(context);
			Bitmap bitmap = cache.getBitmap(url);
			if (bitmap != null) {
				iv_icon.setImageBitmap(bitmap);
			}else {
				ImageRequest imageRequest = new ImageRequest(url,
						new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap response) {
								iv_icon.setImageBitmap(response);
								NewsImageCache ccache = NewsImageCache.getInstance(context);
								ccache.putBitmap(url, response);
							}
						}, 300, 300, Bitmap.Config.ARGB_8888,
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						});
				queue.add(imageRequest);
			}
		}
	}
	class ViewHolder{
		private TextView tv_name,tv_time,tv_contents;//信息,名字
		private CircularImage iv_icon;
		private LinearLayout ll_photos,ll_stars;
	}
	/**
	 * Lights the first count children of ll_star and empties the others; each child must be an
	 * ImageView.
	 */
	public void starNumbers(int count,LinearLayout ll_star){
		for (int i = 0; i < ll_star.getChildCount(); i++) {
			ImageView iv=(ImageView)ll_star.getChildAt(i);
			iv.setImageResource(i < count ? R.drawable.star1 : R.drawable.star);
		}
	}
}
