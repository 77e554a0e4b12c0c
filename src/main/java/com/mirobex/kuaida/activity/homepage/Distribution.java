/*
 * Lets the user pick a delivery day from the next seven days and a half-hour slot on that day,
 * then returns the choice to the caller. onCreate must run initComent first, since it parses the
 * opening and closing times that getWeekDate and getTime need. Next comes getWeekDate, which fills
 * the day list and the first slot lists, and last setGridView, which binds the day list to its
 * grid. getTime writes slots into two lists split at 16:00, one per tab, and onItemClick rebuilds
 * them when the day changes between today and a later day. The chosen date and time are kept in
 * fields and sent back when submit is pressed.
 */
package com.mirobex.kuaida.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirobex.kuaida.R;
import com.mirobex.kuaida.adapter.MyAdapterDate;
import com.mirobex.kuaida.adapter.MyAdapterTimeSelect;
import com.mirobex.kuaida.utils.LogMsg;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 配送时间选择页面
 */
public class Distribution extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{


	//返回按钮
	private LinearLayout ll_back;
	//提交按钮
	private Button btn_submit;
	//显示日期格数
	private GridView grid;
	//显示时间段外的格数
	private LinearLayout ll_timeselect;
	//显示时间列表格数
	private GridView gv_timesone;
	//显示时间段内的格数
	private GridView gv_timestwo;
	//午时间选项卡
	private LinearLayout ll_daytime;
	//晚时间选项卡
	private LinearLayout ll_night;
	/**
	 * Tab labels, and the underline views under each tab; a disabled tab or label marks the
	 * selected one.
	 */
	private TextView tv_daytime,tv_night;
	private View vw_daytime,vw_night;
	//日期数据源
	private List<Map<String,String>> listDate;
	//日期显示适配器
	private MyAdapterDate adapterDate;
	//时间选项列表数据源
	private List<String> listTimeOne;
	//时间选项列表数据源
	private List<String> listTimeTwo;
	//时间选项列表显示适配器
	private MyAdapterTimeSelect adapterTimeOne;
	//时间选项列表显示适配器
	private MyAdapterTimeSelect adapterTimeTwo;
	
	/**
	 * year is today's year; date holds the chosen day as year-MM-dd and time holds the chosen slot
	 * as HH:mm, and the two are joined for the result.
	 */
	private String year,month,day,week,date,time;
	//当前的时间（小时，分钟）
	private int hour = 8,minute = 00;
	//开始送餐时间（小时，分钟）
	private int Dh,Dm;
	//结束送餐时间（小时，分钟）
	private int Nh,Nm;
	/**
	 * Two-digit hour and minute text cut from oTime and cTime, then parsed into Dh, Dm, Nh and Nm.
	 */
	private String Dhh,Dmm,Nhh,Nmm;
	//传进来的开始、结束送餐时间
	private String oTime,cTime;
	//日期显示选中条目
	private int indexDate = 0;
	//时间列表选项选中条目
	private int indexTime = 0,indexTime2 = -1;
	/**
	 * True while the slot lists hold today's slots, false while they hold the full range for a
	 * later day, so onItemClick rebuilds only when the choice crosses between these two cases.
	 */
	private boolean control = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_distribution);
		// initComent must come first: getWeekDate reads Dh, Dm, Nh and Nm and fills the lists that
		// initComent creates, and setGridView wraps listDate only after it is filled.
		initComent();
		getWeekDate();
		setGridView();
	}

	/**
	 * Both extras must start with four digits as HHmm; a missing extra or a shorter string makes
	 * substring or parseInt throw. For oTime 0930, Dh is 9, Dm is 30, and the day tab reads
	 * 09:30-15:30.
	 */
	public void initComent(){

		listDate = new ArrayList<Map<String,String>>();
		listTimeOne = new ArrayList<String>();
		listTimeTwo = new ArrayList<String>();

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);

		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);

		grid = (GridView) findViewById(R.id.grid);
		grid.setOnItemClickListener(this);

		ll_timeselect = (LinearLayout) findViewById(R.id.ll_timeselect);
		gv_timesone = (GridView) findViewById(R.id.gv_timesone);
		gv_timestwo = (GridView) findViewById(R.id.gv_timestwo);
		ll_daytime = (LinearLayout) findViewById(R.id.ll_daytime);
		ll_night = (LinearLayout) findViewById(R.id.ll_night);
		tv_daytime = (TextView) findViewById(R.id.tv_daytime);
		tv_night = (TextView) findViewById(R.id.tv_night);
		vw_daytime = findViewById(R.id.vw_daytime);
		vw_night = findViewById(R.id.vw_night);

		gv_timesone.setOnItemClickListener(this);
		gv_timestwo.setOnItemClickListener(this);
		ll_daytime.setOnClickListener(this);
		ll_night.setOnClickListener(this);
		// The day tab starts in its selected state; onClick swaps this state between the two tabs.
		tv_daytime.setEnabled(false);
		ll_daytime.setEnabled(false);

		Intent intent = getIntent();
		oTime = intent.getStringExtra("oTime");
		cTime = intent.getStringExtra("cTime");
		LogMsg.i("oTime:"+oTime+",cTime:"+cTime);

		Dhh = oTime.substring(0,2);
		Dmm = oTime.substring(2,4);
		Nhh = cTime.substring(0,2);
		Nmm = cTime.substring(2,4);

		tv_daytime.setText(Dhh+":"+Dmm+"-15:30");
		tv_night.setText("16:00-"+Nhh+":"+Nmm); 

		Dh = Integer.parseInt(Dhh);
		Dm = Integer.parseInt(Dmm);
		Nh = Integer.parseInt(Nhh);
		Nm = Integer.parseInt(Nmm);
	}

	/**
	 * 动态设置日期的GridView的宽度及格数，以及格子的宽度都要动态指定，不能在xml文件里面指定
	 */
	private void setGridView() {
		// Seven 100 dp cells take 700 of the 728 dp grid width; NO_STRETCH keeps them at that
		// size. At density 2.0 this gives a 1456 px grid with 200 px columns.
		int length = 100;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;

		int gridviewWidth = (int) (728 * density);
		int itemWidth = (int) (length * density);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		grid.setLayoutParams(params); 
		grid.setColumnWidth(itemWidth); 
		grid.setStretchMode(GridView.NO_STRETCH);
		grid.setNumColumns(7); 
		adapterDate = new MyAdapterDate(listDate,this);
		grid.setAdapter(adapterDate);
	}

	/**
	 * 得到今天起7天的日期
	 */
	public void getWeekDate(){
		// Each later day comes from adding one day to the same Calendar, which rolls the month and
		// year as needed. The current hour and minute stay in fields so onItemClick can rebuild
		// today's slots later.
		Calendar c = Calendar.getInstance();

		year = c.get(Calendar.YEAR)+"";
		month =twoDouble((c.get(Calendar.MONTH)+1));
		day = twoDouble(c.get(Calendar.DAY_OF_MONTH));

		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		Map<String,String> map = new HashMap<String,String>();
		map.put("date", month+"-"+day);
		map.put("week", "今天");
		map.put("year", year);
		listDate.add(map);
		for(int i = 1 ; i < 7 ; i++){
			map = new HashMap<String,String>();
			c.add(Calendar.DAY_OF_YEAR, 1);
			month = twoDouble(c.get(Calendar.MONTH)+1);
			day = twoDouble(c.get(Calendar.DAY_OF_MONTH));
			week = getWeek(c.get(Calendar.DAY_OF_WEEK));
			map.put("date", month+"-"+day);
			map.put("week", week);
			map.put("year", c.get(Calendar.YEAR)+"");
			listDate.add(map);
		}
		
		// Before the opening time, slots start from the opening time. Otherwise they start from
		// now.
		if(hour * 60 + minute < Dh * 60 + Dm){
			getTime(Dh, Dm);
		}else{
			getTime(hour, minute);
		}
		
		// Each day's entry keeps its own year, so a week that crosses New Year gives the later
		// days the new year.
		date = year+"-"+listDate.get(0).get("date");
		
		// indexTime starts at 0 to highlight the first day slot; getTime sets indexTime2 to 0
		// instead when today's first slot is at 16:00 or later, and the day list is then empty.
		adapterTimeOne = new MyAdapterTimeSelect(listTimeOne,this,indexTime);
		adapterTimeTwo = new MyAdapterTimeSelect(listTimeTwo,this,indexTime2);
		gv_timesone.setAdapter(adapterTimeOne);
		gv_timestwo.setAdapter(adapterTimeTwo);
	}

	/**
	 * Rounds the start up to the next half hour: 10:20 gives 10:30, and 10:45 gives 11:00. Slots
	 * are then added every 30 minutes until the hour reaches Nh. The loop does not use the end
	 * minutes Nm, so an end of 21:00 yields slots up to 21:00. A start after the end time Nh:Nm
	 * lists no slot and leaves the time as it was.
	 */
	public void getTime(int hour,int minute){ 
		// A minute of 30 or less stays in the same hour at half past, so an exact 10:00 also gives
		// 10:30.
		int m = 0,h = hour; 
		if(minute<=30){
			m = 30;
		}else{
			m = 0;
			h += 1;
		}
		// 已过结束时间，没有可选的时间
		if(h * 60 + m > Nh * 60 + Nm){
			return;
		}
		
		// On today, a first slot at 16:00 or later can only be followed by evening slots, so the
		// tab bar and day grid are hidden and that slot is preselected. On a later day, the first
		// slot always goes to the day list.
		if( (h >= 16)&& (indexDate==0) ){
			indexTime2 = 0;
			listTimeTwo.add(twoDouble(h)+":"+twoDouble(m));
			gv_timesone.setVisibility(View.GONE);
			ll_timeselect.setVisibility(View.GONE);
			gv_timestwo.setVisibility(View.VISIBLE);
		}
		else{
			listTimeOne.add(twoDouble(h)+":"+twoDouble(m));
			gv_timesone.setVisibility(View.VISIBLE);
			ll_timeselect.setVisibility(View.VISIBLE);
			gv_timestwo.setVisibility(View.GONE);
		}
		// time takes the first slot, so submitting without tapping a slot returns it, even on a
		// later day where nothing is highlighted.
		time = twoDouble(h)+":"+twoDouble(m);
		// 以半小时为间隔生成到结束时间的时间选项
		while (h < Nh)
		{ 
			if (m == 30)
			{ 
				h = h + 1;
				m = 0; 
			}
			else
			{ 
				m = 30; 
			}
			if(h<16)
				listTimeOne.add(twoDouble(h)+":"+twoDouble(m));
			else
				listTimeTwo.add(twoDouble(h)+":"+twoDouble(m));
		} 
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_submit:
			Intent intent = new Intent();
			// Returns date and time joined by a space, as year-MM-dd HH:mm, under result code 99.
			intent.putExtra("date", date+" "+time);
			setResult(99, intent);
			finish();
			break;
		case R.id.ll_daytime:
			// Each tab branch swaps the enabled flags, underline, text colours and which slot grid
			// is shown.
			ll_daytime.setEnabled(false);
			ll_night.setEnabled(true);
			vw_daytime.setVisibility(View.VISIBLE);
			vw_night.setVisibility(View.INVISIBLE);
			tv_daytime.setEnabled(false);
			tv_night.setEnabled(true);
			tv_daytime.setTextColor(getResources().getColor(R.color.redtwo));
			tv_night.setTextColor(getResources().getColor(R.color.all_line_grey));
			gv_timesone.setVisibility(View.VISIBLE);
			gv_timestwo.setVisibility(View.GONE);
			break;
		case R.id.ll_night:
			ll_night.setEnabled(false);
			ll_daytime.setEnabled(true);
			vw_night.setVisibility(View.VISIBLE);
			vw_daytime.setVisibility(View.INVISIBLE);
			tv_night.setEnabled(false);
			tv_daytime.setEnabled(true);
			tv_daytime.setTextColor(getResources().getColor(R.color.all_line_grey));
			tv_night.setTextColor(getResources().getColor(R.color.redtwo));

			gv_timestwo.setVisibility(View.VISIBLE);
			gv_timesone.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.grid:
			indexDate = position;
			adapterDate.selectPosition(indexDate);
			adapterDate.notifyDataSetChanged();
			// A later day lists the whole range from opening time with nothing preselected.
			// Returning to today rebuilds it as at the start. Clicks between two later days
			// keep the same lists.
			if((position > 0)&&(control)){
				listTimeOne.clear();
				listTimeTwo.clear();
				indexTime = -1;
				indexTime2 = -1;
				getTime(Dh, Dm);
				control = false;
			}else if((!control)&&(position==0)){
				// Today's slots are rebuilt from the hour and minute read when the page opened,
				// not the current clock, using the same opening-time rule as getWeekDate. The
				// selected indices keep their values, except that getTime sets indexTime2 to 0 for
				// an evening start.
				listTimeOne.clear();
				listTimeTwo.clear();
				control = true;
				boolean beforeOpening = hour * 60 + minute < Dh * 60 + Dm;
				getTime(beforeOpening ? Dh : hour, beforeOpening ? Dm : minute);
			}
			
			date = listDate.get(position).get("year")+"-"+listDate.get(position).get("date");
			break;
		case R.id.gv_timesone:
			indexTime = position;
			indexTime2 = -1;
			// A tap in either grid clears the other grid's index, so only one slot is highlighted
			// and time holds that slot.
			time = listTimeOne.get(position);
			break;
		case R.id.gv_timestwo:
			indexTime = -1;
			indexTime2 = position;
			time = listTimeTwo.get(position);
			break;
		default:
			break;
		}
		
		// Runs after every click, day taps included, so both adapters pick up rebuilt lists and
		// index changes together.
		adapterTimeTwo.selectPosition(indexTime2);
		adapterTimeOne.selectPosition(indexTime);//根据位置对适配器操作，并且会将不用的位置状态恢复
		adapterTimeTwo.notifyDataSetChanged();
		adapterTimeOne.notifyDataSetChanged();
	}

	/**
	 * Pads values below 10 with a leading zero: 5 gives 05, and 12 stays 12.
	 */
	public String twoDouble(int date){
		String padded = "";
		if(date < 10){
			padded = "0"+date;
		}else{
			padded = date+"";
		}
		return padded;
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a Chinese weekday; any
	 * other value returns 星期 alone.
	 */
	public String getWeek(int week){
		String day = "";
		switch (week) {
		case 1:
			day = "日";
			break;
		case 2:
			day = "一";
			break;
		case 3:
			day = "二";
			break;
		case 4:
			day = "三";
			break;
		case 5:
			day = "四";
			break;
		case 6:
			day = "五";
			break;
		case 7:
			day = "六";
			break;
		default:
			break;
		}
		return "星期"+day;
	}

}
