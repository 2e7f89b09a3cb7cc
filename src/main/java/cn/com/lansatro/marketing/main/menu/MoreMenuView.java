/*
 * Builds a popup menu with one row per AppBarDict, each showing the entry's icon and name. Tapping
 * a row passes that entry to the MoreMenuListener and then dismisses the popup. The constructor
 * builds the whole menu once, so later changes to the list are not reflected. The popup is sized
 * from dimension resources: 200dp wide and 48dp tall per row.
 */
package cn.com.lansatro.marketing.main.menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.lansatro.marketing.R;
import cn.com.lansatro.marketing.table.AppBarDict;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MoreMenuView extends PopupWindow {
	private Context mContext;

	private List<AppBarDict> mList;
	private MoreMenuListener mListener;
	private View mView;
	private LinearLayout mContent;
	private FinalBitmap fb;

	public MoreMenuView(Context context, List<AppBarDict> list,
			MoreMenuListener listener) {
		mContext = context;
		mListener = listener;
		mList = list;
		// initUI reads mList and mListener, so both are assigned before it runs.
		initUI();
	}

	private void initUI() {
		fb = FinalBitmap.create(mContext);
		// 服务
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A focusable popup takes key input, such as Back, from the window beneath it.
		this.setFocusable(true);
		this.setAnimationStyle(0);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 加载视图
		mView = inflater.inflate(R.layout.more_menu_view, null);
		// 菜单内容布局
		mContent = (LinearLayout) mView.findViewById(R.id.more_menu_layout);

		for (int i = 0; i < mList.size(); i++) {
			AppBarDict data = mList.get(i);

			View child = View.inflate(mContext, R.layout.more_menu_item, null);

			ImageView icon = (ImageView) child
					.findViewById(R.id.more_menu_item_image);
			 fb.display(icon, data.getImage_url());

			TextView name = (TextView) child
					.findViewById(R.id.more_menu_item_name);
			name.setText(data.getName());

			// The row carries its own entry, so the click handler reads it back from the view
			// instead of a loop variable.
			child.setTag(data);
			child.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AppBarDict data = (AppBarDict) v.getTag();

					mListener.onItemSelected(data);

					MoreMenuView.this.dismiss();

				}
			});

			mContent.addView(child);
		}

		this.setContentView(mView);

		int dp48 = mContext.getResources().getDimensionPixelSize(R.dimen.dp48);
		int dp200 = mContext.getResources()
				.getDimensionPixelSize(R.dimen.dp200);

		this.setWidth(dp200);
		// Height is the row height times the row count; for example, four items give 4 × 48dp =
		// 192dp.
		this.setHeight(dp48 * mList.size());
		this.setAnimationStyle(0);
	}
}
