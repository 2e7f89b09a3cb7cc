/*
 * Builds the pages of a ViewPager guide, one per AppPagesMgr entry, each showing the entry's image
 * or a bundled default background. A page with a target URL opens LoginActivity with that URL when
 * tapped. With several pages, the first gets a skip button and the last an OK button; both open
 * LoginActivity when mIsStarPage is set and MainActivity otherwise. With a single page, a
 * countdown runs through the shared handler, time and timerTV fields instead. A true mIsStarPage
 * hides both buttons on every page.
 */
package cn.com.lansatro.marketing.main.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.lansatro.marketing.R;
import cn.com.lansatro.marketing.main.activity.LoginActivity;
import cn.com.lansatro.marketing.main.activity.MainActivity;
import cn.com.lansatro.marketing.table.AppPagesMgr;
import cn.com.dordaren.base.util.Utils;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class StarGuideAdapter extends PagerAdapter {

	private Activity mContext;
	/**
	 * One page per element; getCount returns this list's size.
	 */
	private List<AppPagesMgr> mList;
	private boolean mIsStarPage;
	private FinalBitmap fb;

	public StarGuideAdapter(Activity context, List<AppPagesMgr> list,
			boolean isStarPage) {
		mList = list;
		mContext = context;
		// When true, both buttons are hidden, and any button click leads to LoginActivity rather
		// than MainActivity.
		mIsStarPage = isStarPage;
		fb = FinalBitmap.create(mContext);
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is the inflated view itself, so plain identity is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		View view = View.inflate(mContext, R.layout.star_guide_item, null);
		// 界面
		View page = view.findViewById(R.id.star_guide_item_page);
		// 按钮
		// 确定按钮
		Button ok = (Button) view.findViewById(R.id.star_guide_item_ok);
		// 跳过
		Button skip = (Button) view.findViewById(R.id.star_guide_item_skip);

		timerTV = (TextView) view.findViewById(R.id.star_guide_item_timer);
		// 更改界面
		if (Utils.isNotNull(mList.get(position).getImage_url())) {
			fb.display(page, mList.get(position).getImage_url());
		} else {
			page.setBackgroundResource(R.drawable.start_page);
		}
		
		
		// Only pages with a target URL are clickable; the click passes the URL and allowShowNav to
		// LoginActivity and finishes this activity.
		if(Utils.isNotNull(mList.get(position).getTarget_url())){
			page.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("url", mList.get(position).getTarget_url());
					intent.putExtra("allowShowNav", true);
					mContext.startActivity(intent);
					mContext.finish();
					
				}
			});
			
		}

		// Button layout by position; for example, with three pages, page 0 shows skip, page 1
		// shows nothing and page 2 shows OK.
		if (mList.size() > 1) {

			if (position == mList.size() - 1) {
				skip.setVisibility(View.GONE);
				ok.setVisibility(View.VISIBLE);
				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mIsStarPage) {
							Intent intent = new Intent(mContext,
									LoginActivity.class);
							mContext.startActivity(intent);
							mContext.finish();
						} else {
							Intent intent = new Intent(mContext,
									MainActivity.class);
							mContext.startActivity(intent);
							mContext.finish();
						}

					}
				});
			} else {
				ok.setVisibility(View.GONE);
				skip.setVisibility(View.GONE);
				if (position == 0) {
					skip.setVisibility(View.VISIBLE);
					skip.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mIsStarPage) {
								Intent intent = new Intent(mContext,
										LoginActivity.class);
								mContext.startActivity(intent);
								mContext.finish();
							} else {
								Intent intent = new Intent(mContext,
										MainActivity.class);
								mContext.startActivity(intent);
								mContext.finish();
							}

						}
					});
				}

			}
		}else {
			// Single page: a countdown that reposts itself one second later, without blocking the
			// main thread. Each pass decrements time and sends the new value to handleMessage,
			// stopping at 0. Starting from 2, the label reads 2, then 1, then 0.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(time > 0){
						time--;
						Message msg = handler.obtainMessage();
						msg.obj = ""+time;
						msg.sendToTarget();
						handler.postDelayed(this, 1000);
					}
					
				}
			}, 1000);
			
			timerTV.setText(""+time);
			ok.setVisibility(View.GONE);
			skip.setVisibility(View.GONE);
		}

		// Runs after every branch above, so it overrides whatever visibility they chose.
		if (mIsStarPage) {
			ok.setVisibility(View.GONE);
			skip.setVisibility(View.GONE);
		}

		((ViewPager) container).addView(view);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged.
		return POSITION_NONE;
	}

	/**
	 * Seconds left in the single-page countdown; one value is shared by every page this adapter
	 * creates.
	 */
	private int time = 2;
	/**
	 * 更新倒计时显示
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			timerTV.setText((String) msg.obj);
		}
	};
	/**
	 * Reassigned by every instantiateItem call, so it always refers to the label of the page built
	 * last.
	 */
	private TextView timerTV;
	
	

}
