/*
 * Lists new shops with a name, an address in half-width form, a star rating and up to three
 * pictures. Each row's layout holds a LinearLayout with at least three RoundImageView children for
 * pictures, and a star row made of a label followed by five star ImageViews. Because rows are
 * recycled, getView first hides all three pictures and resets all the stars, then draws the
 * current shop, so nothing from a previous row stays visible.
 */
package com.mirobex.kuaida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.mirobex.kuaida.R;
import com.mirobex.kuaida.bean.NewShopItemBean;
import com.mirobex.kuaida.utils.PublicMethod;

import java.util.List;

import me.maxwin.view.RoundImageView;

public class NewShopAdapter extends BaseAdapter{
	 private List<NewShopItemBean> mList;
	 private Context mContext;
	 private ImageLoader loader;
	 private PublicMethod publicMethod;
	 public NewShopAdapter(List<NewShopItemBean> list,Context context,ImageLoader loader,PublicMethod publicMethod){
		 this.mList=list;
		 this.mContext=context;
		 this.loader=loader;
		 this.publicMethod=publicMethod;
	 }
	 
	public int getCount() {
			return mList.size();
	}

	public Object getItem(int arg0) {

		return mList.get(arg0);
	}

	public long getItemId(int arg0) {

		return arg0;
	}

	public View getView(int arg0, View arg1, ViewGroup arg2) {

		ViewHolder holder=null;
		if (arg1==null) {
			holder=new ViewHolder();
			arg1=LayoutInflater.from(mContext).inflate(R.layout.item_newshop, null);
			holder.tvShopname=(TextView) arg1.findViewById(R.id.tv_shopname);
			holder.tvAddress=(TextView) arg1.findViewById(R.id.tv_address);
             holder.ll_imags=(LinearLayout) arg1.findViewById(R.id.ll_imags);
             holder.ll_star=(LinearLayout) arg1.findViewById(R.id.ll_star);
			arg1.setTag(holder);
		}else{
			holder=(ViewHolder) arg1.getTag();
		}
		
		// Hides the three picture slots so a recycled row keeps none of the last shop's images;
		// only the slots filled below are shown again.
		for(int m=0;m<3;m++){
               RoundImageView riv=  (RoundImageView) holder.ll_imags.getChildAt(m);
			riv.setVisibility(View.INVISIBLE);

		}
		 NewShopItemBean itemBean=mList.get(arg0);
		//要求地址显示半角，所以做转化
		 holder.tvAddress.setText(publicMethod.ToDBC(itemBean.getAddress())+" ");

		 holder.tvShopname.setText(itemBean.getName());


		 // Resetting first lets starNumbers only fill stars; the rating string is cut to its whole
		 // part, so 4.7 lights four stars and 0.9 lights none.
		 starInit(holder.ll_star);
		 int numstar = (int)(Double.parseDouble(mList.get(arg0).getStar()));
		 if(numstar!=0){
			 starNumbers(numstar,holder.ll_star);
		 }
			// getImages must be non-null. A null or empty path leaves its slot hidden while later
			// slots are still filled by index, so a gap can appear between pictures.
			String[] images=itemBean.getImages();
		 if (images.length>0) {
			// 最多展示前三张图片
			for (int i = 0; i < images.length && i != 3; i++) {
				if (images[i] != null
						&& !"".equals(images[i])) {
					String imageurl = publicMethod.getImageUrl(publicMethod
									.getFileUrl(), "", images[i], "2");
					RoundImageView riv=  (RoundImageView) holder.ll_imags.getChildAt(i);
					riv.setImageUrl(imageurl, loader);
					riv.setVisibility(View.VISIBLE);
					//渐变显示图片
					AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
					animation.setDuration(700);
					riv.startAnimation(animation);
				}
			}
		}
		return arg1;
	}
	
	
	
	class  ViewHolder{
		
	
	 TextView tvShopname,tvAddress, tvIntro;
	  LinearLayout ll_imags,ll_star;

	}



/**
 * Child 0 is the label, so filling stars runs over children 1 to count: 3 lights children 1 to 3.
 */
public void starNumbers(int count,LinearLayout ll_star){


	for(int j=1;j<=count;j++){
          ImageView iv =  (ImageView) ll_star.getChildAt(j);
		iv.setImageResource(R.drawable.star1);

	}
}

	/**
	 * Sets children 1 to 5 of the star row back to the empty star drawable; child 0, the label, is
	 * left alone.
	 */
	public void starInit(LinearLayout ll_star){


		for(int j=1;j<6;j++){
			ImageView iv =  (ImageView) ll_star.getChildAt(j);
			iv.setImageResource(R.drawable.star);

		}
	}



}
