/*
 * Drives a colour lamp element through four modes, each with its own tab and layout. The modes are
 * one RGB colour sent as command "2", coloured segments from a rect, circle or line selector sent
 * as "5", a breathing list of colours with a speed sent as "4", and preset scenes sent as "6",
 * where the closing entry sends "1" with "0". Device state reaches onUIElemsStateSuccess, is
 * filtered to this element and posted to mHandler, whose message 255 calls initData to choose the
 * tab and rebuild its widgets; stored plans arrive the same way and refill the breathing list.
 * Colour edits round-trip through ColorPickerActivity (request codes 225 and 226), and plans are
 * saved through CampPlanSaveActivity (227). The colour picker and the brightness bar share
 * hsvColors, and a background thread re-arms isSendable every 350 ms to throttle their drag sends.
 */
package com.sn.shome.app.fragment.ctrl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.adapter.ColorGridAdapter;
import com.sn.shome.app.activity.CampPlanSaveActivity;
import com.sn.shome.app.activity.ColorPickerActivity;
import com.sn.shome.app.base.BaseCtrlFragment;
import com.sn.shome.app.base.GridAdapter;
import com.sn.shome.app.util.IntentKey;
import com.sn.shome.app.util.StringUtil;
import com.sn.shome.app.widgets.CircleColorSelector;
import com.sn.shome.app.widgets.ColorPicker;
import com.sn.shome.app.widgets.FourItemLayout;
import com.sn.shome.app.widgets.HomeItem;
import com.sn.shome.app.widgets.LineColorSelector;
import com.sn.shome.app.widgets.PromptDialog;
import com.sn.shome.app.widgets.RectLampColorSelector;
import com.sn.shome.app.widgets.function.GradientSeekBar;
import com.sn.shome.lib.data.model.ProjectInfo;
import com.sn.shome.lib.service.callback.EventDispatcher2;
import com.sn.shome.lib.service.callback.SmartCallbacks;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.LogUtils;
import com.sn.shome.lib.utils.ScreenMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CtrlType7Fragment extends BaseCtrlFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SmartCallbacks.CLampProjectListener, SmartCallbacks.UIElemsListener {

	/**
	 * Order sets the scene index: entry i fills grid position i, and that position is what command
	 * "6" sends, so reordering changes which scene the lamp plays.
	 */
	public static final int[] SCENCE_NAME_LIST = { R.string.color_shade, R.string.color_colorful, R.string.color_purple, R.string.color_red, R.string.color_blue, R.string.color_green };
	public static final int MAX_COLOR_TEMP = 6500;
	public static final int MIN_COLOR_TEMP = 2700;

	// UI组件
	private TextView colorSelector, colorSub, colorMul, colorScence, save, addColor;

	private ColorPicker picker = null;
	ImageView mShowColorImg = null;
	// HomeItem
	HomeItem colorItem = null;

	// 幻彩灯带
	private RectLampColorSelector colorRect = null;
	// 幻彩球灯
	private CircleColorSelector colorCircle = null;
	// 幻彩灯管
	private LineColorSelector colorLine = null;

	// 亮度
	GradientSeekBar gradientSeekBar = null;

	// 可控制
	boolean isControl = false;
	// 改变位置Point
	Point mChangePoint = null;

	/**
	 * Tab TextViews in the order colour, segments, breathing, scenes; initTitle highlights by
	 * position, so this order must match layoutIndex 0 to 3.
	 */
	private List titleTextViews = new ArrayList();

	private RelativeLayout colorSelectorLayout = null, colorSubLayout = null, colorMulLayout = null, colorScenceLayout = null;
	// 颜色gridview
	private GridView mGridView = null;
	// 场景gridview
	private GridView mScenceGridView = null;
	// 颜色适配器
	ColorGridAdapter mAdaptar;
	// 场景
	BaseScenceColorAdaptar mScenceAdaptar = null;
	/**
	 * Holds seven entries after initScenceGridData: six scenes, then the close entry, which must
	 * stay last because the click handlers treat the last index as switching the lamp off.
	 */
	List mScenceListDatas = new ArrayList<ColorScence>();
	// 数据集合
	List mListData = new ArrayList<Object>();

	private SeekBar mSeekBar = null;

	/**
	 * Position in mListData being edited in ColorPickerActivity; -1 means the result of request
	 * 226 is appended instead of replacing an entry.
	 */
	int changeColorIndex = -1;
	// 分割段
	private int splitNum = 1;
	// 呼吸速度数据
	private String speedValue = null;
	// 单色数据
	String pickColor = null;
	/**
	 * Last encoded segment string from the selectors; null until the first show callback, which
	 * showListener stores without sending.
	 */
	String subColor = null;
	// 场景编号
	int scencePostion = -1;

	// 获取存储列表成功
	private final int REQUEST_PLAN_LIST_SUCCESS = 239;
	/**
	 * Codes for the plan callbacks; mHandler acts only on the list-success and delete-success
	 * codes, and the others reach its default branch.
	 */
	private final int REQUEST_PLAN_LIST_FAILURE = 238;
	private final int REQUEST_SET_PLAN_SUCCESS = 237;
	private final int REQUEST_SET_PLAN_FAILURE = 236;
	private final int REQUEST_ADD_PLAN_SUCCESS = 235;
	private final int REQUEST_ADD_PLAN_FAILURE = 234;
	private final int REQUEST_DEL_PLAN_SUCCESS = 224;
	private final int REQUEST_DEL_PLAN_FAILURE = 233;

	/**
	 * Label and drawable of one scene cell, read by BaseScenceColorAdaptar; it keeps identity
	 * equality, so indexOf finds the exact instance held in mScenceListDatas.
	 */
	private class ColorScence {
		private String name;
		private int res;

		public ColorScence(String name, int res) {
			super();
			this.name = name;
			this.res = res;
		}

		public String getName() {
			return name;
		}

		public int getRes() {
			return res;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setRes(int res) {
			this.res = res;
		}

	}

	/**
	 * Called once from initViews; a second call would append another seven entries, moving the
	 * close entry and shifting which index means off.
	 */
	private void initScenceGridData() {
		mScenceListDatas.add(new ColorScence(getString(SCENCE_NAME_LIST[0]), R.drawable.color_light_0_selector));
		mScenceListDatas.add(new ColorScence(getString(SCENCE_NAME_LIST[1]), R.drawable.color_light_1_selector));
		mScenceListDatas.add(new ColorScence(getString(SCENCE_NAME_LIST[2]), R.drawable.color_light_2_selector));
		mScenceListDatas.add(new ColorScence(getString(SCENCE_NAME_LIST[3]), R.drawable.color_light_3_selector));
		mScenceListDatas.add(new ColorScence(getString(SCENCE_NAME_LIST[4]), R.drawable.color_light_4_selector));
		mScenceListDatas.add(new ColorScence(getString(SCENCE_NAME_LIST[5]), R.drawable.color_light_5_selector));
		mScenceListDatas.add(new ColorScence(getString(R.string.close), R.drawable.color_close_normal));

	}

	/**
	 * Gives the tab at selectedId a green background and white text and resets the others to the
	 * outlined style; an index outside 0..3 leaves every tab unselected.
	 */
	private void initTitle(int selectedId) {
		for (int i = 0; i < titleTextViews.size(); i++) {
			TextView textView = (TextView) titleTextViews.get(i);
			if (i == selectedId) {
				textView.setBackgroundColor(mContext.getResources().getColor(R.color.green));
				textView.setTextColor(mContext.getResources().getColor(R.color.white));

			} else {
				textView.setBackgroundResource(R.drawable.shape_color_light_cmd_rect);
				textView.setTextColor(mContext.getResources().getColor(R.color.green));

			}
		}
	}

	/**
	 * Current tab, 0..3; set by tab clicks and by initData, and read by the save button to choose
	 * what to store.
	 */
	private int layoutIndex = 0;

	/**
	 * Shows the layout for type (0 colour, 1 segments, 2 breathing, 3 scenes) and hides the other
	 * three; the save button is hidden only for scenes, which the save branch rejects anyway. Any
	 * other value changes nothing.
	 */
	private void initUIData(int type) {
		if (type == 0) {
			// 显示type2Layout
			initTitle(type);
			colorSelectorLayout.setVisibility(View.VISIBLE);
			colorSubLayout.setVisibility(View.GONE);
			colorMulLayout.setVisibility(View.GONE);
			colorScenceLayout.setVisibility(View.GONE);
			save.setVisibility(View.VISIBLE);
		} else if (type == 1) {
			// 显示type5Layout
			initTitle(type);
			colorSelectorLayout.setVisibility(View.GONE);
			colorSubLayout.setVisibility(View.VISIBLE);
			colorMulLayout.setVisibility(View.GONE);
			colorScenceLayout.setVisibility(View.GONE);
			save.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			// 显示type4Layout
			initTitle(type);
			colorSelectorLayout.setVisibility(View.GONE);
			colorSubLayout.setVisibility(View.GONE);
			colorMulLayout.setVisibility(View.VISIBLE);
			colorScenceLayout.setVisibility(View.GONE);
			save.setVisibility(View.VISIBLE);
		} else if (type == 3) {
			// 显示type6Layout
			initTitle(type);
			colorSelectorLayout.setVisibility(View.GONE);
			colorSubLayout.setVisibility(View.GONE);
			colorMulLayout.setVisibility(View.GONE);
			colorScenceLayout.setVisibility(View.VISIBLE);
			save.setVisibility(View.GONE);
		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * the fragment; the callbacks post here before any view is touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A map holding only this element's keys, prepared by onUIElemsStateSuccess.
			case 255:
				// 设备状态更新
				initData((Map) msg.obj);
				break;
			// Refills the breathing list from stored plans with oid "4". The list is cleared once,
			// then each matching record appends its colours and resends, so several such records
			// add up to one list.
			case REQUEST_PLAN_LIST_SUCCESS:
				// 获取方案列表成功
				List<ProjectInfo> records = (List<ProjectInfo>) msg.obj;
				if (records != null && records.size() > 0) {
					if (mListData != null && mAdaptar != null && mSeekBar != null) {
						if (mListData.size() > 0) {
							mListData.clear();
						}
						for (ProjectInfo projectInfo : records) {
							if (projectInfo.getOid().equals("4")) {
								// 获取到呼吸列表数据
								if (projectInfo.getActions() != null && projectInfo.getActions().contains(" ")) {
									// Actions are hex tokens: count, speed, then red, green and
									// blue per colour. More than six tokens are required, so a
									// one-colour record of five tokens is skipped.
									String[] dataStrings = projectInfo.getActions().trim().split(" ");
									if (dataStrings.length > 6) {
										// 合法
										try {
											int sum = Integer.valueOf(dataStrings[0], 16);
											int speed = Integer.valueOf(dataStrings[1], 16);
											int red, green, blue;
											// The j + 2 < length test keeps a whole triple in
											// range; a count larger than the triples present stops
											// at the last full one.
											for (int i = 0, j = 2; i < sum && j + 2 < dataStrings.length; i++) {
												// 红色
												red = Integer.valueOf(dataStrings[j++], 16);
												// 绿色
												green = Integer.valueOf(dataStrings[j++], 16);
												// 蓝色
												blue = Integer.valueOf(dataStrings[j++], 16);
												int pickColor = Color.argb(255, red, green, blue);
												mListData.add(pickColor);
											}
											mAdaptar.notifyDataSetChanged();
											// Stored speed starts at 1 while the bar starts at 0;
											// parseSpeedValue adds the 1 back.
											mSeekBar.setProgress(speed - 1);
											// Sends the rebuilt list to the lamp and sets
											// isControl, after which initData ignores all further
											// state updates.
											parseSpeedValue();
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
				break;
			case REQUEST_DEL_PLAN_SUCCESS:
				// 删除方案成功
				dismissPromptDialog();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Follows the colour picker: previews the colour, rebuilds the brightness bar's gradient for
	 * its hue and saturation, and sends it as command "2" when the throttle allows.
	 */
	ColorPicker.ColorChangeListener listener = new ColorPicker.ColorChangeListener() {
		public void onColorBeginTracking(int color) {
			mShowColorImg.setBackgroundColor(color);
		};

		public void drawColorChange(int r, int g, int b, int color) {
			mShowColorImg.setBackgroundColor(color);
			// Drops alpha so colorToHSV and the hex string see only RGB.
			color = Color.rgb(Color.red(color), Color.green(color), Color.blue(color));

			// hsvColors is shared with the brightness bar and initData; its value slot is set to
			// 0.3 and then 1.0 to get the gradient ends, then restored to the picked colour's
			// value.
			Color.colorToHSV(color, hsvColors);
			float sValue = hsvColors[2];
			hsvColors[2] = 0.3f;
			int startColor = Color.HSVToColor(hsvColors);
			hsvColors[2] = 1.0f;
			int endColor = Color.HSVToColor(hsvColors);
			hsvColors[2] = sValue;
			int[] colors = { startColor, endColor };
			gradientSeekBar.setProgressDrawableColor(colors);
			if (hsvColors != null && hsvColors.length == 3) {
				try {
					// HSV value 0.3..1.0 maps to bar progress 0..70, matching setMax(70); for
					// example, value 0.8 gives 50.
					gradientSeekBar.setProgress((int) ((hsvColors[2] - 0.3) * 100));
				} catch (Exception e) {

				}
			}
			// Cleared here and set back by sendThread after 350 ms, so a fast drag sends at most
			// one command per interval.
			if (isSendable) {
				isSendable = false;
				StringBuffer buf = new StringBuffer();
				String hexString = Integer.toHexString(Color.red(color));
				buf.append(hexString.length() == 1 ? "0" + hexString : hexString);
				hexString = Integer.toHexString(Color.green(color));
				buf.append(hexString.length() == 1 ? "0" + hexString : hexString);
				hexString = Integer.toHexString(Color.blue(color));
				buf.append(hexString.length() == 1 ? "0" + hexString : hexString);
				// Joins two hex digits per channel and parses them back, sending the RGB as a
				// decimal string: red 255, green 16 and blue 5 give "ff1005", which is sent as
				// "16715781".
				pickColor = String.valueOf(Integer.valueOf(buf.toString(), 16));
				mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "2", pickColor);
			}
		};
	};

	/**
	 * Encodes mListData and the speed bar as breathing command "4": a two-digit hex count, the hex
	 * speed (progress + 1), then two-digit hex red, green and blue per colour, all
	 * space-separated. Pure red and pure blue at progress 4 give "02 05 ff 00 00 00 00 ff". An
	 * empty list sends nothing and leaves speedValue unchanged.
	 */
	final void parseSpeedValue() {
		String speed = Integer.toHexString(mSeekBar.getProgress() + 1);
		String count = Integer.toHexString(mListData.size());
		speed = speed.length() == 1 ? "0" + speed : speed;
		count = count.length() == 1 ? "0" + count : count;
		StringBuffer buf = new StringBuffer();

		// Every entry of mListData must be an Integer colour; each add in this class stores an int
		// colour.
		for (Integer color : (List<Integer>) mListData) {
			String hexString = Integer.toHexString(Color.red(color));
			buf.append((hexString.length() == 1 ? "0" + hexString : hexString) + " ");
			hexString = Integer.toHexString(Color.green(color));
			buf.append((hexString.length() == 1 ? "0" + hexString : hexString) + " ");
			hexString = Integer.toHexString(Color.blue(color));
			buf.append((hexString.length() == 1 ? "0" + hexString : hexString) + " ");
		}
		// Removes the trailing space left after the last blue value.
		if (buf.length() > 0) {
			buf.deleteCharAt(buf.length() - 1);
			speedValue = count + " " + speed + " " + buf.toString();
			// Once set, initData skips all incoming state for the rest of the fragment's life.
			isControl = true;
			mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "4", speedValue);
		}
	}

	/**
	 * Scene grid adapter: a cell is shown selected when its index equals scencePostion, so
	 * notifyDataSetChanged after a change to scencePostion moves the highlight.
	 */
	class BaseScenceColorAdaptar extends GridAdapter {
		private List mColorScences = null;

		public BaseScenceColorAdaptar(Context context, List list) {
			super(context, list);
			mColorScences = list;
		}

		public void setImageView(ImageView imgV, ColorScence data) {
			// Overridden by the check below; the final state depends only on scencePostion.
			imgV.setSelected(true);
			imgV.setImageResource(data.getRes());
			if (mColorScences.indexOf(data) == scencePostion) {
				imgV.setSelected(true);
			} else {
				imgV.setSelected(false);
			}
		}

		public void setName(TextView txtv, ColorScence data) {
			txtv.setText(data.getName());
		}

		/**
		 * The untyped GridAdapter hooks cast to ColorScence, so the list must hold only
		 * ColorScence items.
		 */
		@Override
		public void setImageView(ImageView view, Object data) {
			setImageView(view, (ColorScence) data);

		}

		@Override
		public void setName(TextView view, Object data) {
			setName(view, (ColorScence) data);
		}
	}

	/**
	 * Same layout as getCtrlViewId.
	 */
	@Override
	public int getContentViewId() {
		return R.layout.fragment_ctrl_type_7;
	}

	@Override
	protected void initCtrlView(View view) {

	}

	@Override
	protected void initCtrlViewData() {

	}

	/**
	 * Prompt buttons: the left one dismisses; the right one deletes the ProjectInfo passed as the
	 * tag to showPromptDialog and dismisses, and the delete success later dismisses again through
	 * mHandler.
	 */
	private class ImplOnPromptBtnClick implements PromptDialog.PromptListener {

		@Override
		public void onPromPtAllowOnBackClick(Dialog dialog, Object tag) {

		}

		@Override
		public void onPromPtCheckedChanged(Dialog dialog, boolean isChecked) {

		}

		@Override
		public void onPromPtLeftBtnClick(Dialog dialog, Object tag) {
			dialog.dismiss();
		}

		@Override
		public void onPromPtRightBtnClick(Dialog dialog, Object tag) {
			ProjectInfo projectInfo = (ProjectInfo) tag;
			mService.delCLampPrj(mNid, mDid, mEpid, projectInfo.getId());
			dialog.dismiss();
		}

	}

	/**
	 * Does nothing before initPromptDialog has run; also called from onDestroy and on delete
	 * success.
	 */
	private void dismissPromptDialog() {
		if (mPromptDialog != null) {
			mPromptDialog.dismiss();
		}
	}

	private void initPromptDialog() {
		mPromptDialog = new PromptDialog(getActivity(), R.style.DefaultDialogStyle);
		mPromptDialog.setListener(new ImplOnPromptBtnClick());
	}

	/**
	 * Has no effect until initPromptDialog has created the dialog; sureType goes to
	 * setButtonsVisibility, and projectInfo becomes the tag read by the right button.
	 */
	final void showPromptDialog(String title, String leftContent, int leftButtonTxtId, int rightButtonTxtId, int sureType, ProjectInfo projectInfo) {
		if (mPromptDialog != null) {
			mPromptDialog.setMessage(leftContent);
			mPromptDialog.setTitleText(title);
			mPromptDialog.setLeftButtonText(leftButtonTxtId);
			mPromptDialog.setRightButtonText(rightButtonTxtId);
			mPromptDialog.setButtonsVisibility(sureType);
			mPromptDialog.setTag(projectInfo);
			mPromptDialog.show();
		}
	}

	/**
	 * Finds the views and sets up the brightness bar and both grids; it must run before
	 * initUIData(), which uses the picker, colorItem and the selectors found here.
	 */
	@Override
	public void initViews(View view) {
		picker = (ColorPicker) view.findViewById(R.id.color_picker);
		mShowColorImg = (ImageView) view.findViewById(R.id.color_show);
		colorItem = (HomeItem) view.findViewById(R.id.homeitem_color);

		colorRect = (RectLampColorSelector) view.findViewById(R.id.color_rect);
		colorCircle = (CircleColorSelector) view.findViewById(R.id.color_circle);
		colorLine = (LineColorSelector) view.findViewById(R.id.color_line);

		colorSelector = (TextView) view.findViewById(R.id.color_selector);
		colorSub = (TextView) view.findViewById(R.id.color_sub);
		colorMul = (TextView) view.findViewById(R.id.color_mul);
		colorScence = (TextView) view.findViewById(R.id.color_scence);

		save = (TextView) view.findViewById(R.id.save);
		colorSelectorLayout = (RelativeLayout) view.findViewById(R.id.color_type_2);
		colorSubLayout = (RelativeLayout) view.findViewById(R.id.color_type_5);
		colorMulLayout = (RelativeLayout) view.findViewById(R.id.color_type_4);
		colorScenceLayout = (RelativeLayout) view.findViewById(R.id.color_type_6);
		mGridView = (GridView) view.findViewById(R.id.show_color);
		addColor = (TextView) view.findViewById(R.id.add_color);
		mSeekBar = (SeekBar) view.findViewById(R.id.seek_bar);

		mScenceGridView = (GridView) view.findViewById(R.id.color_grid);
		gradientSeekBar = (GradientSeekBar) view.findViewById(R.id.color_seekbar);
		// Range 0..70 stands for HSV value 0.3..1.0 (value = 0.3 + progress / 100), and the bar
		// starts at full brightness.
		gradientSeekBar.setMax(70);
		gradientSeekBar.setProgress(70);
		gradientSeekBar.setOnSeekBarChangeListener(this);
		int[] colors = { mContext.getResources().getColor(R.color.black), getContext().getResources().getColor(R.color.white) };
		gradientSeekBar.setProgressDrawableColor(colors);

		// The adapter shares mListData, so list changes appear after notifyDataSetChanged.
		mAdaptar = new ColorGridAdapter(mContext, mListData);
		// Added in the order that initTitle and layoutIndex expect.
		titleTextViews.add(colorSelector);
		titleTextViews.add(colorSub);
		titleTextViews.add(colorMul);
		titleTextViews.add(colorScence);

		colorSelector.setOnClickListener(this);
		colorSub.setOnClickListener(this);
		colorMul.setOnClickListener(this);
		colorScence.setOnClickListener(this);
		save.setOnClickListener(this);
		addColor.setOnClickListener(this);

		mGridView.setAdapter(mAdaptar);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ColorGridAdapter adaptar = (ColorGridAdapter) parent.getAdapter();
				Object object = adaptar.getItem(position);
				if (object instanceof Integer) {
					// Opens the picker preset to the tapped colour under request 226 and records
					// the position, so the result replaces that entry.
					startActivity4Result(new Intent(mContext, ColorPickerActivity.class).putExtra(IntentKey.color.getKeyName(), ((Integer) object).intValue()), 226);
					changeColorIndex = position;

				}
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ColorGridAdapter adaptar = (ColorGridAdapter) parent.getAdapter();
				Object object = adaptar.getItem(position);
				if (object instanceof Integer) {
					// List.remove(Object) drops the first entry equal to the pressed colour, which
					// with duplicates may be at an earlier position; the shortened list is then
					// resent.
					mListData.remove(object);
					mAdaptar.notifyDataSetChanged();
					parseSpeedValue();
				}
				// Returning true consumes the long press, so the click listener does not also open
				// the picker.
				return true;
			}
		});
		initScenceGridData();
		mScenceAdaptar = new BaseScenceColorAdaptar(mContext, mScenceListDatas);
		mScenceGridView.setAdapter(mScenceAdaptar);
		mScenceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ColorScence data = (ColorScence) mScenceAdaptar.getItem(position);
				// With seven entries, index 6 (the close entry) switches the lamp off with command
				// "1" and "0"; indices 0..5 are sent as the scene number via "6".
				scencePostion = mScenceListDatas.indexOf(data);
				mScenceAdaptar.notifyDataSetChanged();
				if (scencePostion == mScenceListDatas.size() - 1) {
					mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "1", "0");
				} else {
					mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "6", scencePostion + "");
				}

			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Speed is sent only on release, as a full breathing command built from the
				// current list.
				parseSpeedValue();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});
	}

	/**
	 * 改变点颜色事件
	 */
	ChangePointColorListener rectListener = new ChangePointColorListener() {

		// Keeps the tapped point, so the result of request 225 writes its colour into the same
		// object the selector draws.
		@Override
		public void changePointColor(Point point) {
			mChangePoint = point;
			startActivity4Result(new Intent(mContext, ColorPickerActivity.class).putExtra(IntentKey.color.getKeyName(), point.color), 225);
		}
	};

	RectLampColorSelector.ShowListener showListener = new RectLampColorSelector.ShowListener() {

		// The selectors hand over their encoded points on every redraw. The first one is kept as
		// the segments value; a changed one is sent as command "5".
		@Override
		public void show(String cmdString) {
			if (subColor != null && !subColor.equals(cmdString)) {
				mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "5", cmdString);
			}
			subColor = cmdString;
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 225:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// 改变点颜色
					mChangePoint.color = data.getIntExtra(IntentKey.color.getKeyName(), Color.WHITE);
				}
			}

			// Only the selector chosen by lamp type in initUIData() is visible, so at most one is
			// refreshed, even after a cancel.
			if (colorRect.getVisibility() == View.VISIBLE) {
				// 幻彩灯带刷新
				colorRect.refresh();
			} else if (colorCircle.getVisibility() == View.VISIBLE) {
				// 幻彩球灯刷新
				colorCircle.refresh();
			} else if (colorLine.getVisibility() == View.VISIBLE) {
				// 幻彩灯管刷新
				colorLine.refresh();
			}
			break;
		case 226:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					if (changeColorIndex == -1) {
						// changeColorIndex -1 means the add button opened the picker, so the
						// colour is appended; otherwise it replaces the edited position and keeps
						// the order.
						mListData.add(data.getIntExtra(IntentKey.color.getKeyName(), Color.WHITE));
						mAdaptar.notifyDataSetChanged();
					} else {
						mListData.remove(changeColorIndex);
						mListData.add(changeColorIndex, data.getIntExtra(IntentKey.color.getKeyName(), Color.WHITE));
						mAdaptar.notifyDataSetChanged();
						changeColorIndex = -1;
					}
					parseSpeedValue();
				}
			}
			// Reset on cancel as well, so a later add is not treated as an edit.
			changeColorIndex = -1;
			break;
		case 227:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// 保存
					ProjectInfo projectInfo = (ProjectInfo) data.getSerializableExtra(IntentKey.record.getKeyName());
					// The save screen returns the ProjectInfo to store, and it is sent to the
					// device as a new plan.
					mService.addCLampPrj(mNid, mDid, projectInfo);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData(Map dataMap) {
		// Keys are checked in the order "4", "5", "6", "2", so if several modes are present only
		// the first one found is applied.
		if (!isControl) {
			if (dataMap.containsKey(CommandUtils.joinKey(mEpid, "4"))) {
				layoutIndex = 2;
				initUIData(layoutIndex);
				// Uses the same token layout that parseSpeedValue writes: "02 05 ff 00 00 00 00
				// ff" yields a red entry, a blue entry and bar progress 4.
				String colors = (String) dataMap.get(CommandUtils.joinKey(mEpid, "4"));
				colors = colors.trim();
				String[] dataStrings = colors.split(" ");
				mListData.clear();
				// Count and speed must both be present; the list is already cleared, so a shorter
				// value leaves it empty.
				if (dataStrings.length > 1) {
					try {
						int sum = Integer.valueOf(dataStrings[0], 16);
						int speed = Integer.valueOf(dataStrings[1], 16);
						int red, green, blue;
						for (int i = 0, j = 2; i < sum && j + 2 < dataStrings.length; i++) {
							// 红色
							red = Integer.valueOf(dataStrings[j++], 16);
							// 绿色
							green = Integer.valueOf(dataStrings[j++], 16);
							// 蓝色
							blue = Integer.valueOf(dataStrings[j++], 16);
							int pickColor = Color.argb(255, red, green, blue);
							mListData.add(pickColor);
						}
						mAdaptar.notifyDataSetChanged();
						mSeekBar.setProgress(speed - 1);
						// Resends the parsed list, which also sets isControl.
						parseSpeedValue();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

			} else if (dataMap.containsKey(CommandUtils.joinKey(mEpid, "5"))) {
				// Segment state: a hex count, then length, red, green and blue per segment. "02 03
				// ff 00 00 05 00 ff 00" gives a red segment of 3 and a green segment of 5, 8 in
				// total.
				layoutIndex = 1;
				initUIData(layoutIndex);
				String[] dataStrings = ((String) dataMap.get(CommandUtils.joinKey(mEpid, "5"))).trim().split(" ");
				int time, red, green, blue;
				// root is a placeholder head; the real chain starts at root.nextPoint.
				Point root = new Point();
				Point tempPoint = root;
				int pos = 1;
				int sumNum = 0;
				try {
					int sum = Integer.valueOf(dataStrings[0], 16);
					for (int i = 0; i < sum && pos + 3 < dataStrings.length; i++) {
						Point point = new Point();
						tempPoint.nextPoint = point;
						// 长度
						time = Integer.valueOf(dataStrings[pos++], 16);
						// 红色
						red = Integer.valueOf(dataStrings[pos++], 16);
						// 绿色
						green = Integer.valueOf(dataStrings[pos++], 16);
						// 蓝色
						blue = Integer.valueOf(dataStrings[pos++], 16);
						point.color = Color.argb(255, red, green, blue);
						point.length = time;
						sumNum += time;
						// The first real point keeps lastPoint null because tempPoint is still
						// root at that step; each later point links back to its predecessor.
						if (i != 0) {
							point.lastPoint = tempPoint;
						}
						tempPoint = tempPoint.nextPoint;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					// A bad token abandons the whole value and leaves the selectors unchanged.
					return;
				}
				// The chain is applied only when the segment lengths add up to the selector's
				// total, 8 for the example above; otherwise only a warning is logged.
				if (mElemRecord.getLampType() == null) {
					LogUtils.warning("InitColorLight", "Unknown Lamp Type");
				} else if (mElemRecord.getLampType().equals("3")) {
					// 幻彩灯带
					if (sumNum == colorRect.getTotalNum()) {
						colorRect.setPointList(root.nextPoint);
					} else {
						LogUtils.warning("InitColorLight", "Unknown Color Split Num =" + sumNum);
					}
				} else if (mElemRecord.getLampType().equals("2")) {
					// 幻彩球灯
					if (sumNum == colorCircle.getTotalNum()) {
						colorCircle.setPoints(root.nextPoint);
					} else {
						LogUtils.warning("InitColorLight", "Unknown Color Split Num =" + sumNum);
					}
				} else {
					// 幻彩灯管
					if (sumNum == colorLine.getTotalNum()) {
						colorLine.setHead(root.nextPoint);
					} else {
						LogUtils.warning("InitColorLight", "Unknown Color Split Num =" + sumNum);
					}
				}
			} else if (dataMap.containsKey(CommandUtils.joinKey(mEpid, "6"))) {
				// Scene state is a decimal index into mScenceListDatas; a bad value keeps the old
				// selection but still shows the scene tab.
				layoutIndex = 3;
				try {
					scencePostion = Integer.valueOf((String) dataMap.get(CommandUtils.joinKey(mEpid, "6")));
					mScenceAdaptar.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				initUIData(layoutIndex);
			} else if (dataMap.containsKey(CommandUtils.joinKey(mEpid, "2"))) {
				layoutIndex = 0;
				initUIData(layoutIndex);
				try {
					// Single-colour state is a decimal RGB integer, reduced to opaque RGB and
					// handled like drawColorChange. setProgress can still reach onProgressChanged,
					// which sends when isSendable is set.
					int color = Integer.valueOf((String) dataMap.get(CommandUtils.joinKey(mEpid, "2")));
					int red, green, blue;
					red = Color.red(color);
					green = Color.green(color);
					blue = Color.blue(color);
					color = Color.rgb(red, green, blue);
					mShowColorImg.setBackgroundColor(color);
					Color.colorToHSV(color, hsvColors);
					float sValue = hsvColors[2];
					hsvColors[2] = 0.3f;
					int startColor = Color.HSVToColor(hsvColors);
					hsvColors[2] = 1.0f;
					int endColor = Color.HSVToColor(hsvColors);
					hsvColors[2] = sValue;
					int[] colors = { startColor, endColor };
					gradientSeekBar.setProgressDrawableColor(colors);
					if (hsvColors != null && hsvColors.length == 3) {
						gradientSeekBar.setProgress((int) ((hsvColors[2] - 0.3) * 100));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	/**
	 * HSV of the current single colour: hue and saturation come from the picker or device state,
	 * and the value comes from the brightness bar, which reads and writes it.
	 */
	float[] hsvColors = new float[3];

	/**
	 * Node of a doubly linked chain of lamp segments: length is the segment's share of the
	 * selector's total and color is its ARGB; positionX and positionY stay -1 until setXY runs.
	 */
	public static class Point {
		public int length = 0;;
		public Point nextPoint = null;
		public Point lastPoint = null;

		public float positionX = -1;
		public float positionY = -1;

		public int color = 0;;

		public Point() {
			super();
		}

		public void setXY(float x, float y) {
			positionX = x;
			positionY = y;
		}

		/**
		 * Places the point on a circle, with the angle in degrees from the positive x axis;
		 * startAngle 90, radius 100 and centre (200, 200) give (200, 300), directly below the
		 * centre in screen coordinates.
		 */
		public void setXY(float startAngle, float radius, float centerX, float centerY) {
			double angle = (float) (Math.PI / 180 * startAngle);
			positionX = (float) (centerX + radius * Math.cos(angle));
			positionY = (float) (centerY + radius * Math.sin(angle));
		}

		public Point(int count, int color) {
			super();
			this.length = count;
			this.color = color;
		}
	}

	/**
	 * 改变圈点颜色事件监听器
	 */
	public interface ChangePointColorListener {
		/**
		 * Called by a selector with the point to recolour.
		 */
		void changePointColor(Point point);
	}

	/**
	 * Must run only once, because calling start on sendThread a second time throws
	 * IllegalThreadStateException. Wires the picker, the plan item and the selectors, registers
	 * for state polling, and configures the selector picked by lamp type: "3" rect, "2" circle,
	 * anything else line.
	 */
	@Override
	public void initUIData() {
		picker.setListener(listener);
		sendThread.start();
		colorItem.setTitle(getString(R.string.color_light_programme));
		colorItem.setItemClickListener(new FourItemLayout.ItemClickListener() {

			@Override
			public void onItemClick(int type, View view, int position) {
			}
		});
		colorItem.setItemLongClickListener(new FourItemLayout.ItemLongClickListener() {

			@Override
			public void onItemClick(int type, View view, int position) {
				// Only a long press on position 0 opens the save screen, with no record, under
				// request 227.
				if (position == 0) {
					// 长按
					startActivity4Result(new Intent(mContext, CampPlanSaveActivity.class), 227);
				}
			}
		});

		// Asks for stored plans and current state; the replies come back through the callbacks
		// below into mHandler.
		requestInfo();

		colorRect.setChangeColorListener(rectListener);
		colorCircle.setChangeColorListener(rectListener);
		colorLine.setChangeColorListener(rectListener);
		colorRect.setShowListener(showListener);
		colorCircle.setShowListener(showListener);
		colorLine.setShowListener(showListener);
		// All three selectors start hidden; the lamp-type branch below shows one and hides it
		// again on bad parameters, in which case save and refresh find none visible.
		colorCircle.setVisibility(View.GONE);
		colorRect.setVisibility(View.GONE);
		colorLine.setVisibility(View.GONE);
		// 注册设备状态轮询回调
		EventDispatcher2.getInstance().registerListener(this);
		initPromptDialog();

		if (mElemRecord.getLampType() != null) {
			String color_light_type = mElemRecord.getLampType();
			if (color_light_type.equals("3")) {
				// 幻彩灯带
				colorRect.setVisibility(View.VISIBLE);

				RectLampColorSelector.RectMode mode = RectLampColorSelector.RectMode.clockwise;
				if (mElemRecord.getDirection() != null && mElemRecord.getDirection().equals("2")) {
					mode = RectLampColorSelector.RectMode.anti_clockwise;
				}
				try {
					// Rect size is four comma-separated integers passed in order to configure;
					// direction "2" selects anti-clockwise, and anything else gives clockwise. A
					// non-numeric part throws into the catch.
					if (mElemRecord.getRectSize() != null && mElemRecord.getRectSize().split(",").length == 4) {
						String[] size = mElemRecord.getRectSize().split(",");
						colorRect.configure(Integer.valueOf(size[0]), Integer.valueOf(size[1]), Integer.valueOf(size[2]), Integer.valueOf(size[3]), splitNum, mode);
					} else {
						colorRect.setVisibility(View.GONE);
						showToastMsg(R.string.params_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
					colorRect.setVisibility(View.GONE);
					showToastMsg(R.string.params_error);
				}
			} else if (color_light_type.equals("2")) {
				// 幻彩球灯
				colorCircle.setVisibility(View.VISIBLE);
				try {
					if (mElemRecord.getLampNum() != null) {
						CircleColorSelector.CircleMode mode = CircleColorSelector.CircleMode.clockwise;
						if (mElemRecord.getDirection() != null && mElemRecord.getDirection().equals("2")) {
							mode = CircleColorSelector.CircleMode.anti_clockwise;
						}
						// The lamp count must parse as an integer; splitNum is 1.
						colorCircle.configure(Integer.valueOf(mElemRecord.getLampNum()), splitNum, mode);
					} else {
						colorCircle.setVisibility(View.GONE);
						showToastMsg(R.string.params_error);
					}

				} catch (Exception e) {
					e.printStackTrace();
					colorCircle.setVisibility(View.GONE);
					showToastMsg(R.string.params_error);
				}

			} else {
				// 幻彩灯管
				colorLine.setVisibility(View.VISIBLE);
				try {
					if (mElemRecord.getLampNum() != null) {
						// The line selector also takes the screen width in pixels.
						colorLine.configure(Integer.valueOf(mElemRecord.getLampNum()), splitNum, ScreenMetrics.getScreenWidth(getActivity()));
					} else {
						colorLine.setVisibility(View.GONE);
						showToastMsg(R.string.params_error);
					}
				} catch (Exception e) {
					e.printStackTrace();
					colorLine.setVisibility(View.GONE);
					showToastMsg(R.string.params_error);
				}
			}
		} else {
			showToastMsg(R.string.params_error);
		}

	}

	// 发送节流：每350ms重新允许发送
	private Thread sendThread = new Thread(new Runnable() {

		// Re-arms the send throttle: whenever a sender has cleared isSendable, it sleeps 350 ms
		// and sets it back. The loop ends once onDestroy clears isStart.
		@Override
		public void run() {
			while (isStart) {
				if (!isSendable) {
					try {
						Thread.sleep(350);
						isSendable = true;
					} catch (InterruptedException e) {
						// Restores the interrupt flag; the loop keeps running while isStart holds.
						Thread.currentThread().interrupt();
					}

				}

			}
		}
	});
	/**
	 * Cleared by each throttled send and set again by sendThread.
	 */
	boolean isSendable = true;
	boolean isStart = true;

	/**
	 * Does nothing while mService is null.
	 */
	@Override
	public void requestInfo() {
		if (mService != null) {
			mService.getCLampPrjList(mNid, mDid, mEpid);
			mService.requestElemsState(mNid, mDid, mAreaId, mEType, mEpid);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends sendThread's loop; unregistering stops further state from reaching mHandler.
		isStart = false;
		// 注销设备状态轮询回调
		EventDispatcher2.getInstance().unregisterListener(this);
		dismissPromptDialog();
	}

	@Override
	public void onUIElemsStateFail(String loginToken, String uid, String alarmId, String utoken, String eType) {

	}

	@Override
	public void onUIElemsStateSuccess(String loginToken, String uid, String alarmId, String utoken, Map dataList, boolean flag) {
		// Accepts only updates for this area and element type, then keeps the keys that begin with
		// this epid; an empty result posts nothing.
		if (StringUtil.isEqualNullable(alarmId, mAreaId) && StringUtil.isEqualNullable(utoken, mEType)) {
			Map<String, Object> dataMap = new HashMap<String, Object>();
			Set<String> keys = dataList.keySet();
			for (String key : keys) {
				if (CommandUtils.startsWithKey(key, mEpid)) {
					dataMap.put(key, dataList.get(key));
				}
			}
			if (dataMap.size() > 0) {
				Message msg = mHandler.obtainMessage(255);
				msg.obj = dataMap;
				msg.sendToTarget();
			}
		}
	}

	@Override
	public void onUISetElemStateFail(String loginToken, String uid, String alarmId, String utoken, String eType, String epid, String s,
			String errorReason) {

	}

	@Override
	public void onUISetElemStateSuccess(String loginToken, String uid, String alarmId, String utoken, String eType, String epid, String s) {

	}

	@Override
	protected int getCtrlViewId() {
		return R.layout.fragment_ctrl_type_7;
	}

	/**
	 * On a brightness drag, value = 0.3 + progress / 100 (progress 35 gives 0.65) with the stored
	 * hue and saturation. The flag is not checked, so setProgress calls from code also run this
	 * and may send; sends are throttled like the picker's.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean flag) {
		if (hsvColors != null && hsvColors.length == 3) {
			hsvColors[2] = 0.3f + progress / 100.0f;
			int color = Color.HSVToColor(hsvColors);
			mShowColorImg.setBackgroundColor(color);
			if (isSendable) {
				isSendable = false;
				StringBuffer buf = new StringBuffer();
				String hexString = Integer.toHexString(Color.red(color));
				buf.append(hexString.length() == 1 ? "0" + hexString : hexString);
				hexString = Integer.toHexString(Color.green(color));
				buf.append(hexString.length() == 1 ? "0" + hexString : hexString);
				hexString = Integer.toHexString(Color.blue(color));
				buf.append(hexString.length() == 1 ? "0" + hexString : hexString);
				pickColor = String.valueOf(Integer.valueOf(buf.toString(), 16));
				mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "2", pickColor);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * On release the colour is sent without the throttle, so the final brightness always reaches
	 * the lamp.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (hsvColors != null && hsvColors.length == 3) {
			hsvColors[2] = 0.3f + seekBar.getProgress() / 100.0f;
			int color = Color.HSVToColor(hsvColors);
			mShowColorImg.setBackgroundColor(color);
			StringBuffer buf = new StringBuffer();
			String hexString = Integer.toHexString(Color.red(color));
			buf.append(hexString.length() == 1 ? "0" + hexString : hexString);
			hexString = Integer.toHexString(Color.green(color));
			buf.append(hexString.length() == 1 ? "0" + hexString : hexString);
			hexString = Integer.toHexString(Color.blue(color));
			buf.append(hexString.length() == 1 ? "0" + hexString : hexString);
			pickColor = String.valueOf(Integer.valueOf(buf.toString(), 16));
			mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "2", pickColor);
		}
	}

	private PromptDialog mPromptDialog;

	long touchTime = -1;

	/**
	 * A tab click switches the layout and resends that mode's last value, so switching tabs also
	 * switches the lamp's mode; nothing is sent for a mode that has no value yet.
	 */
	@Override
	public void onClick(View v) {
		mService.acquireWifiLock();
		switch (v.getId()) {
		case R.id.color_selector:
			// 显示type2Layout
			layoutIndex = 0;
			initUIData(layoutIndex);
			if (pickColor != null) {
				mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "2", pickColor);
			}
			break;
		case R.id.color_sub:
			// 显示type5Layout
			layoutIndex = 1;
			initUIData(layoutIndex);
			if (subColor != null) {
				mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "5", subColor);
			}
			break;
		case R.id.color_mul:
			// 显示type4Layout
			layoutIndex = 2;
			initUIData(layoutIndex);
			if (speedValue != null) {
				mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "4", speedValue);
			}

			break;
		case R.id.color_scence:
			// 显示type6Layout
			layoutIndex = 3;
			initUIData(layoutIndex);
			// -1 means no scene has been chosen yet.
			if (scencePostion != -1) {
				if (scencePostion == mScenceListDatas.size() - 1) {
					mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "1", "0");
				} else {
					mService.setElemState(mNid, mDid, mAreaId, mEType, mEpid, "6", scencePostion + "");
				}

			}
			break;
		// Builds a plan with the oid of the current tab and its value: "2" with pickColor, "5"
		// with the visible selector's encoding, or "4" with speedValue. The scene tab or a missing
		// value shows a parameter error instead.
		case R.id.save:
			ProjectInfo project = new ProjectInfo();
			project.setEpid(mEpid);
			if (layoutIndex == 0) {
				if (pickColor == null) {
					showToastMsg(R.string.params_error);
					return;
				}
				project.setOid("2");
				project.setActions(pickColor);
			} else if (layoutIndex == 1) {
				project.setOid("5");
				if (colorRect.getVisibility() == View.VISIBLE) {
					// 幻彩灯带
					project.setActions(colorRect.encodePoints());
				} else if (colorCircle.getVisibility() == View.VISIBLE) {
					// 幻彩球灯
					project.setActions(colorCircle.encodePoints());
				} else if (colorLine.getVisibility() == View.VISIBLE) {
					// 幻彩灯管
					project.setActions(colorLine.encodePoints());
				} else {
					showToastMsg(R.string.params_error);
					return;
				}
			} else if (layoutIndex == 2) {
				if (speedValue == null) {
					showToastMsg(R.string.params_error);
					return;
				}
				project.setOid("4");
				project.setActions(speedValue);
			} else {
				showToastMsg(R.string.params_error);
				return;
			}
			startActivity4Result(new Intent(mContext, CampPlanSaveActivity.class).putExtra(IntentKey.record.getKeyName(), project), 227);
			break;
		case R.id.add_color:
			// Limits the breathing list to 18 colours added through this button.
			if (mListData.size() < 18) {
				startActivity4Result(new Intent(mContext, ColorPickerActivity.class), 226);
			} else {
				showToastMsg(R.string.color_too_more);
			}
			break;
		}
	}

	/**
	 * Each plan callback ignores other endpoints and forwards its result to mHandler under its own
	 * message code.
	 */
	@Override
	public void onGetCLampPrjListSuccess(String epid, List prjs) {
		if (epid != null && epid.equals(mEpid)) {
			Message msg = mHandler.obtainMessage(REQUEST_PLAN_LIST_SUCCESS);
			msg.obj = prjs;
			msg.sendToTarget();
		}
	}

	@Override
	public void onGetCLampPrjListFailure(String epid, String msgId) {
		if (epid != null && epid.equals(mEpid)) {
			Message msg = mHandler.obtainMessage(REQUEST_PLAN_LIST_FAILURE);
			msg.obj = msgId;
			msg.sendToTarget();
		}
	}

	@Override
	public void onSetCLampPrjSuccess(String epid, String pid) {
		if (epid != null && epid.equals(mEpid)) {
			Message msg = mHandler.obtainMessage(REQUEST_SET_PLAN_SUCCESS);
			msg.obj = pid;
			msg.sendToTarget();
		}
	}

	@Override
	public void onSetCLampPrjFailure(String epid, String pid, String msgId) {
		if (epid != null && epid.equals(mEpid)) {
			Message msg = mHandler.obtainMessage(REQUEST_SET_PLAN_FAILURE);
			msg.obj = msgId;
			msg.sendToTarget();
		}
	}

	@Override
	public void onDelCLampPrjSuccess(String epid, String pid) {
		if (epid != null && epid.equals(mEpid)) {
			Message msg = mHandler.obtainMessage(REQUEST_DEL_PLAN_SUCCESS);
			msg.obj = pid;
			msg.sendToTarget();
		}
	}

	@Override
	public void onDelCLampPrjFailure(String epid, String pid, String msgId) {
		if (epid != null && epid.equals(mEpid)) {
			Message msg = mHandler.obtainMessage(REQUEST_DEL_PLAN_FAILURE);
			msg.obj = msgId;
			msg.sendToTarget();
		}
	}

	@Override
	public void onAddCLampPrjSuccess(String epid) {
		if (epid != null && epid.equals(mEpid)) {
			Message msg = mHandler.obtainMessage(REQUEST_ADD_PLAN_SUCCESS);
			msg.sendToTarget();
		}
	}

	@Override
	public void onAddCLampPrjFailure(String epid, String msgId) {
		if (epid != null && epid.equals(mEpid)) {
			Message msg = mHandler.obtainMessage(REQUEST_ADD_PLAN_FAILURE);
			msg.obj = msgId;
			msg.sendToTarget();
		}
	}

}
