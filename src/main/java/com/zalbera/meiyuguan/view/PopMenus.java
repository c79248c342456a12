/*
 * Builds a popup filter panel for artists from the artist_popmenu layout, with xUtils injecting
 * the radio groups and binding their change and click handlers. Each radio change writes a code
 * into one shared ArtistSelect. Choosing a country also resets the epoch groups and shows that
 * region's epoch row. Pressing OK dismisses the popup and sends the ArtistSelect to the caller's
 * Handler as message what = 2. The popup can be shown as a drop-down under a view or at the bottom
 * of a window.
 */
package com.zalbera.meiyuguan.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.bean.ArtistSelect;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.utiles.Util;

public class PopMenus{
	private PopupWindow popupWindow;
	private Context context;
	private ListView listView;
	private boolean isBottom;
	private LayoutInflater inflater;
	private LinearLayout view;
	private int width;
	/**
	 * Receives the filter when OK is pressed, so it must be non-null by then.
	 */
	Handler handler;


	@ViewInject(R.id.country)
	private RadioGroup country;
	@ViewInject(R.id.domain)
	private RadioGroup domain;

	@ViewInject(R.id.epoch)
	private RadioGroup epoch;
	@ViewInject(R.id.epoch_all_cb)
	private RadioButton epochAll1;
	@ViewInject(R.id.epochLayout)
	private LinearLayout epochLayout1;

	@ViewInject(R.id.epoch2)
	private RadioGroup epoch2;
	@ViewInject(R.id.epoch_all2_cb)
	private RadioButton epochAll2;

	@ViewInject(R.id.epochLayout2)
	private LinearLayout epochLayout2;

	@ViewInject(R.id.letter)
	private RadioGroup letter;

	/**
	 * Mutated in place by each radio change, and this same object, not a copy, becomes msg.obj.
	 */
	ArtistSelect select = new ArtistSelect();

	/**
	 * Initial-letter codes indexed in the order of the letter buttons handled below. Index 0, the
	 * empty string, means all letters.
	 */
	String letters[] = new String[]{"", "AD", "EG", "HK", "LN", "OR", "SU", "VW","XZ"};


	public PopMenus(Context cx, int width, Handler handler) {
		this.context = cx;
		this.width = width;
		this.handler = handler;

		inflater = (LayoutInflater) cx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

		// Inflated without a parent. ViewUtils.inject fills the annotated fields from this view,
		// so it must run before any of them is used.
		view = (LinearLayout) inflater.inflate(R.layout.artist_popmenu, null); 
		Util.applyFont(context, view, Constants.TF_SIMHEI);
		ViewUtils.inject(this, view);
		// A width of 0 falls back to the popmenu_width dimension in pixels.
		if(this.width == 0){
			this.width = context.getResources().getDimensionPixelSize(R.dimen.popmenu_width);
		}
		popupWindow = new PopupWindow(view, this.width, LayoutParams.WRAP_CONTENT); 

		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));



	}
	/**
	 * Resets both epoch groups to their all buttons and shows only the epoch row that matches the
	 * chosen country id. Other ids leave visibility unchanged.
	 */
	private void showEpoch(int id){
		epochAll1.setChecked(true);
		epochAll2.setChecked(true);
		switch (id) {
		case R.id.country_all_cb:
			epochLayout1.setVisibility(View.GONE);
			epochLayout2.setVisibility(View.GONE);
			break;
		case R.id.inland_cb:
			epochLayout1.setVisibility(View.VISIBLE);
			epochLayout2.setVisibility(View.GONE);
			break;
		case R.id.foreign_cb:
			epochLayout1.setVisibility(View.GONE);
			epochLayout2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	
	@OnRadioGroupCheckedChange({R.id.country, R.id.epoch, R.id.epoch2, R.id.domain, R.id.letter})
	public void onCheckedChanged(RadioGroup group, int checkedId){
		if(select == null){
			select = new ArtistSelect();
		}
		// Only the all-countries choice clears the epoch code in this branch. The epoch and epoch2
		// groups write the same epoch field, so an epoch code is read against the inland or
		// foreign list according to isAbroad, "0" or "1".
		switch (group.getId()) {
		case R.id.country:
			epochAll1.setChecked(true);
			epochAll2.setChecked(true);
			switch (checkedId) {
			case R.id.country_all_cb:
				select.setIsAbroad("");
				select.setEpoch("");
				epochLayout1.setVisibility(View.GONE);
				epochLayout2.setVisibility(View.GONE);
				break;
			case R.id.inland_cb:
				select.setIsAbroad("0");
				epochLayout1.setVisibility(View.VISIBLE);
				epochLayout2.setVisibility(View.GONE);
				break;
			case R.id.foreign_cb:
				select.setIsAbroad("1");
				epochLayout1.setVisibility(View.GONE);
				epochLayout2.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			break;
		case R.id.domain:
			switch (checkedId) {
			case R.id.paint_cb:
				select.setField("1");
				break;
			case R.id.sculpture_cb:
				select.setField("2");
				break;
			case R.id.calligraphy_cb:
				select.setField("3");
				break;
			// As with every all button here, an empty code clears that filter, and an unknown id
			// leaves the current value as it is.
			case R.id.domain_all_cb:
				select.setField("");
				break;
			default:
				break;
			}
			break;
		case R.id.epoch:
			switch (checkedId) {
			case R.id.epoch_all_cb:
				select.setEpoch("");
				break;
			case R.id.epoch_qin_cb:
				select.setEpoch("1");
				break;
			case R.id.epoch_wei_cb:
				select.setEpoch("2");
				break;
			case R.id.epoch_sui_cb:
				select.setEpoch("3");
				break;
			case R.id.epoch_wudai_cb:
				select.setEpoch("4");
				break;
			case R.id.epoch_ming_cb:
				select.setEpoch("5");
				break;
			case R.id.epoch_jinxiandai0_cb:
				select.setEpoch("6");
				break;
			default:
				break;
			}
			break;
		case R.id.epoch2:
			switch (checkedId) {
			case R.id.epoch_all2_cb:
				select.setEpoch("");
				break;
			case R.id.epoch_shiqian_cb:
				select.setEpoch("1");
				break;
			case R.id.epoch_zhongshiji_cb:
				select.setEpoch("2");
				break;
			case R.id.epoch_jinxiandai_cb:
				select.setEpoch("3");
				break;
			default:
				break;
			}
			break;
		case R.id.letter:
			switch (checkedId) {
			case R.id.letter_all_cb:
				select.setInital(letters[0]);
				break;
			case R.id.abcd_cb:
				select.setInital(letters[1]);
				break;
			case R.id.efg_cb:
				select.setInital(letters[2]);
				break;
			case R.id.hijk_cb:
				select.setInital(letters[3]);
				break;
			case R.id.lmn_cb:
				select.setInital(letters[4]);
				break;
			case R.id.opqr_cb:
				select.setInital(letters[5]);
				break;
			case R.id.stu_cb:
				select.setInital(letters[6]);
				break;
			case R.id.vw_cb:
				select.setInital(letters[7]);
				break;
			case R.id.xyz_cb:
				select.setInital(letters[8]);
				break;
			default:
				break;
			}
		default:
			break;
		}
	}
	public void setPopBackground(int res_id){
	}
	
	/**
	 * Dismisses first, then posts what = 2. Without any change, obj holds no filter.
	 */
	@OnClick(R.id.ok_btn)
	public void onClickBtn(View view){
		popupWindow.dismiss();
		Message msg = handler.obtainMessage();
		msg.what = 2;
		msg.obj = select;
		handler.sendMessage(msg);
	}
	

	/**
	 * Inserts a child into the panel at index, which must lie within its child count. The panel is
	 * then set again as the content view so the window shows the change.
	 */
	public void addItem(View view, int index){
		this.view.addView(view, index);
		popupWindow.setContentView(this.view);
	}

	public void showAsDropDown(View view){
		isBottom = false;
		// Offset 10 px right and down by popmenu_yoff. Focus and outside touch are enabled after
		// showing, and update() applies them to the visible window.
		popupWindow.showAsDropDown(view, 10, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);	
		popupWindow.update();
	}
	public void showAsDropBottom(View view){
		isBottom = true;
		// Shown at the bottom centre of the view's window.
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);	
		popupWindow.update();
	}
	public void dismiss(){
		popupWindow.dismiss();
	}

}
