/*
 * Adapts comment beans to rows showing nickname, time, text, a five-star rating, up to eight
 * photos in two rows of four, and the commenter's avatar. Each bind first resets the avatar, hides
 * every photo slot and empties the stars, then fills them from the bean, so a recycled row carries
 * none of them over. Photo taps post a message with what 0 and the row position to the supplied
 * handler. The avatar URL comes from CipherUtil.generatePassword of the user id. It is read from
 * NewsImageCache, or on a miss fetched by a Volley ImageRequest on the shared queue, which then
 * fills the cache.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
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
import com.custom.RoundImageViewtwo;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.CommentBean;
import com.mirobex.kuaida.utils.CipherUtil;
import com.mirobex.kuaida.utils.NewsImageCache;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;

import me.maxwin.view.RoundImageView;

public class CommentListAdapter extends BaseAdapter {

	private Context context;
	private List<CommentBean> list;
	private ImageLoader imageLoader;
	private RequestQueue queue;
	private PublicMethod publicMethod;
	/**
	 * Prefix for the photo URLs and for the avatar path, which is appended to it exactly as given.
	 */
	private String fileUrl="";
	private Handler handler;
	
	public CommentListAdapter(List<CommentBean> list, Context context,
			ImageLoader imageLoader, RequestQueue queue,String fileUrl,Handler handler,PublicMethod publicMethod) {
		super();
		this.list = list;
		this.context = context;
		this.imageLoader = imageLoader;
		this.queue = queue;
        this.fileUrl=fileUrl;
        this.handler=handler;
        this.publicMethod=publicMethod;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// 初始化布局上的组件
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_convenient_info, null);
			mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			mHolder.tv_contents = (TextView) convertView.findViewById(R.id.tv_contents);
			mHolder.iv_icon = (RoundImageViewtwo) convertView.findViewById(R.id.iv_icon);
			mHolder.ll_photos=(LinearLayout) convertView.findViewById(R.id.ll_photos);
			mHolder.ll_stars=(LinearLayout) convertView.findViewById(R.id.ll_stars);
			mHolder.llphoto = (LinearLayout)convertView.findViewById(R.id.ll_photo);
			convertView.setTag(mHolder);
			
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		CommentBean cBean=list.get(position);
		
		mHolder.ll_photos.setVisibility(View.GONE);
		mHolder.llphoto.setVisibility(View.GONE);
		//重置头像
		mHolder.iv_icon.setBackground(context.getResources().getDrawable(R.drawable.default_userhead));
		mHolder.iv_icon.setImageDrawable(null);
		//重置图片
		setImage(mHolder.ll_photos);
		setImage(mHolder.llphoto);
		//设置星星，初始全部设置为空星
		starInit(mHolder.ll_stars);
		
		// The star value is parsed as a double and truncated, so "3.7" gives 3 filled stars. A
		// non-numeric string throws NumberFormatException. The value must stay between 0 and 5,
		// because starNumbers fills one child view per star.
		int numstar=(int)Double.parseDouble(cBean.getStar());
		if (numstar!=0) {
			starNumbers(numstar,mHolder.ll_stars);
		}
		mHolder.tv_name.setText(cBean.getNickname());
		mHolder.tv_time.setText(publicMethod.formatDate1000(cBean.getTime(), "yyyy-MM-dd HH:mm"));
		//设置文字
		mHolder.tv_contents.setText(cBean.getContent().trim());
		//设置图片(如果有)
		mHolder.ll_photos.setVisibility(View.GONE);
		mHolder.llphoto.setVisibility(View.GONE);
		String[] image=cBean.getImage();

		// An empty first entry means the comment has no photos. The array must have at least one
		// element.
		if (!"".equals(image[0])) {
			mHolder.ll_photos.setVisibility(View.VISIBLE);
			int length=0;
			// At most eight photos are shown. Indices 0 to 3 go into the first row and 4 to 7 into
			// the second, which is made visible only when there are more than four. For example,
			// six photos fill all of row one and two slots of row two.
			if (image.length>8) {
				length=8;
			}else {
				length=image.length;
			}
			if (length>4) {
				mHolder.llphoto.setVisibility(View.VISIBLE);
			}
			
			for(int i=0;i<length;i++){
				RoundImageView niv=null;
				if (image[i]!=null&&!"".equals(image[i])) {
					 String imageUrl=publicMethod.getImageUrl(fileUrl, "", image[i], "1");
					 if (i<4) {
						niv=(RoundImageView) mHolder.ll_photos.getChildAt(i);
					}else {
						niv=(RoundImageView) mHolder.llphoto.getChildAt(i-4);
					}
					 niv.setVisibility(View.VISIBLE);	
					 niv.setImageUrl(imageUrl, imageLoader);
				}
				// A null or empty entry leaves niv null, so no click listener is attached for it.
				if (niv == null) {
					continue;
				}
				// Every photo reports the row position, not its own photo index.
				niv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Message msg=new Message();
						msg.what=0;
						msg.arg1=position;
						handler.sendMessage(msg);
					}
				});
			}
		}
		//设置头像
		String userIdMd5=CipherUtil.generatePassword(cBean.getUid());
		if (userIdMd5!=null&&!"".equals(userIdMd5)) {
			// The path is fileUrl + "1/" + the first two characters + "/" + the full value +
			// "_2.jpg", both lowercased. For example, a value "AB12" gives fileUrl +
			// "1/ab/ab12_2.jpg".
			final String url=fileUrl+"1/"+userIdMd5.substring(0, 2).toLowerCase()+"/"+userIdMd5.toLowerCase()+"_2.jpg";
			getUserHead(url, mHolder.iv_icon);
		}
		
		
		return convertView;
	}

	/**
	 * A cache hit sets the bitmap immediately. On a miss the request decodes the image at most 300
	 * by 300 in ARGB_8888 and stores it in the cache for later rows. A failed request leaves the
	 * default head background set during the bind.
	 */
	private void getUserHead(final String url,final RoundImageViewtwo iv_icon) {
		if (url!=null&&!"".equals(url)) {
			Bitmap bitmap=NewsImageCache.getInstance(context).getBitmap(url);
			if (bitmap!=null) {
				iv_icon.setImageBitmap(bitmap);
			}else {
				ImageRequest req=new ImageRequest(url, new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap response) {
						iv_icon.setImageBitmap(response);
						NewsImageCache cache=NewsImageCache.getInstance(context);
						cache.putBitmap(url, response);
					}
				}, 300, 300, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
				
				queue.add(req);
			}
		}
		
	}

	class ViewHolder {
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_contents;
		private RoundImageViewtwo iv_icon;
		private LinearLayout ll_photos;
		private LinearLayout ll_stars;
		private LinearLayout llphoto;

	}
	

	/**
	 * Fills the first count star views, so count must not exceed the number of children in the
	 * layout.
	 */
	public void starNumbers(int count,LinearLayout ll_star)
	{
		for(int j=0;j<count;j++)
		          {
		          ImageView im=(ImageView)ll_star.getChildAt(j);
		          im.setImageResource(R.drawable.star1);
		          }
	}
	
	/**
	 * Resets exactly five stars to the empty image, so the stars layout needs at least five
	 * ImageView children.
	 */
	public void starInit(LinearLayout ll_star)
	{
		for(int j=0;j<5;j++)
	      {
			ImageView im=(ImageView)ll_star.getChildAt(j);
	      im.setImageResource(R.drawable.star);
	      }
	}
	
	/**
	 * Hides the four photo slots of one row.
	 */
	public void setImage(LinearLayout llLayout){
		// Each photo row must hold at least four children that can be cast to NetworkImageView.
		for(int i=0;i<4;i++){
			NetworkImageView niv=(NetworkImageView) llLayout.getChildAt(i);
			niv.setVisibility(View.GONE);
		}
	}
}
