/*
 * Runs a cartoon search screen: at start it loads three galleries of picks and the saved history,
 * while the user types it fetches up to six suggestions on a worker thread, and a search replaces
 * the galleries with a result list. Every load goes through loadPage, which shows dialog 0 and
 * starts a GetInfoThread given this activity. doTask does the blocking fetch chosen by the search
 * flag and stores the result in fields. initPage builds views from those fields and dismisses the
 * dialog. History lives in list_history, newest first, read from the "history" preferences in
 * onCreate and written back as h1 to h5 in onDestroy.
 */
package com.norveza.cartoon.controller;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norveza.cartoon.adapter.CartoonListAdapter;
import com.norveza.cartoon.adapter.SearchGalleryAdapter;
import com.norveza.cartoon.app.AutoCompleteApp;
import com.norveza.cartoon.app.CartoonSearchApp;
import com.norveza.cartoon.app.SearchInitApp;
import com.norveza.cartoon.base.ActivityBase;
import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.beans.CartoonListInfo;
import com.norveza.cartoon.beans.SearchInitInfo;
import com.norveza.cartoon.common.AsyncImageLoader;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.GetInfoThread;
import com.norveza.cartoon.common.UIUpdateHandler;
import com.norveza.cartoon.http.Urls;
import com.sq.sdk.ad.ADView;
import com.sq.sdk.version.ConfigVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the anonymous listeners, the activity itself listens for gallery taps (onItemClick),
 * history rows and gallery arrows (onClick), and focus on the search field (onFocusChange).
 */
public class CartoonSearch extends ActivityBase implements OnItemClickListener, OnClickListener, OnFocusChangeListener {
	private Gallery gallery1;
	private Gallery gallery2;
	private Gallery gallery3;
	/**
	 * The three gallery lists are filled only by doTask, from infos whose stype is "Items1",
	 * "Items2" or "Items3"; entries with a null or other stype are dropped, and no code here
	 * clears the lists.
	 */
	private List<SearchInitInfo> list1;
	private List<SearchInitInfo> list2;
	private List<SearchInitInfo> list3;
	private SearchInitApp app;// 获取搜索页数据

	private SearchGalleryAdapter adapter1;
	private SearchGalleryAdapter adapter2;
	private SearchGalleryAdapter adapter3;
	private ListView listView1;// 搜索结果列表
	private EditText autoCompleteTextView;
	private UIUpdateHandler handler;
	private Handler mHandler;
	private LinearLayout linearLayout;
	private ScrollView scrollView;
	/**
	 * Written by the suggestion thread and read later inside a posted runnable, so it reflects the
	 * latest text change rather than the one that posted the runnable.
	 */
	private boolean searchKeyNull;
	private CartoonSearchApp searchApp;// 搜索结果

	/**
	 * Starts false, so the first load shows the galleries; nothing in this class sets it back to
	 * false, so every load after the first search takes the result branch in doTask and initPage.
	 */
	private boolean search = false;
	private boolean searchSelected = false;// 选中联想词后为true，文本变化时重置为false
	/**
	 * Most recent suggestions; starts as one empty string and keeps its old contents when a fetch
	 * throws.
	 */
	private String[] data = new String[] { "" };
	/**
	 * Raw gallery data from the initial request; initPage only builds galleries when this is
	 * non-empty.
	 */
	private SearchInitInfo[] infos;
	private String[] params;// 搜索页请求参数
	private GetInfoThread infoThread;

	private String[] searchParams;
	/**
	 * Set by doTask in search mode; initPage shows the list only when it has at least one element.
	 */
	private CartoonListInfo[] searchResults;

	/**
	 * Search history, newest at index 0; only the first five entries are shown and saved.
	 */
	private List<String> list_history;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		// ConfigVersion.setTelInfos runs only when the activity is recreated from a saved state,
		// not on a fresh start.
		if (savedInstanceState != null) {
			ConfigVersion.setTelInfos(this, R.string.placeid, R.string.fr, R.string.klink, Config.ROOT_PATH,
					Config.VERSION_INFO, Config.SOFT_ID, Config.MIN_SDK_VERSION, Config.ENC_KEY);
		}
		handler = new UIUpdateHandler(this);
		app = new SearchInitApp();
		searchApp = new CartoonSearchApp();
		// params is used for the initial page request. searchParams[0] holds the search keyword and is
		// overwritten before each search.
		params = new String[] { "15" };
		// Index 0 is overwritten with the keyword before each search; index 1 stays "1".
		searchParams = new String[] { "", "1" };
		mHandler = new Handler();
		// 初始化各个控件
		gallery1 = (Gallery) findViewById(R.id.search_gallery1);
		gallery2 = (Gallery) findViewById(R.id.search_gallery2);
		gallery3 = (Gallery) findViewById(R.id.search_gallery3);
		list1 = new ArrayList<SearchInitInfo>();
		list2 = new ArrayList<SearchInitInfo>();
		list3 = new ArrayList<SearchInitInfo>();
		listView1 = (ListView) findViewById(R.id.category_listview1);//书列表
		linearLayout = (LinearLayout) findViewById(R.id.scroll_contain);
		scrollView = (ScrollView) findViewById(R.id.search_scrollview);
		scrollView.setFocusable(true);
		autoCompleteTextView = (EditText) findViewById(R.id.category_search_content1);
		// The field stays unfocusable until initPage makes it editable, so typing cannot start
		// before the first load finishes.
		autoCompleteTextView.setFocusable(false);// 不能编辑搜索框
		autoCompleteTextView.setOnFocusChangeListener(this);

		// The clear button starts hidden; the suggestion thread shows it once the text is
		// non-empty and onFocusChange hides it again.
		findViewById(R.id.search_delete).setVisibility(View.GONE);// 去掉清空按钮

		findViewById(R.id.search_delete).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						autoCompleteTextView.setText("");
					}

				});

		autoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			// 文本改变之前
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			// 文本改变之后
			@Override
			public void onTextChanged(final CharSequence text, final int start,
					final int before, final int count) {
				// The text of this change; text is the field's own text, which later keystrokes change.
				final String key = text.toString();
				// Suggestions are fetched off the main thread. Every view change below is posted
				// through mHandler so that it runs on the main thread.
				new Thread() {
					public void run() {
						// True only right after a suggestion is tapped, whose setText triggers
						// this watcher; the flag is consumed here so that text change starts no
						// new fetch.
						if (searchSelected) {
							searchSelected = false;
						} else {
							// An empty field hides and empties the suggestion panel instead of
							// fetching.
							if ("".equals(autoCompleteTextView.getText()
									.toString())) {
								searchKeyNull = true;
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										findViewById(R.id.search_delete)
												.setVisibility(View.GONE);// 去掉清空按钮
										linearLayout.removeAllViews();// 清空数据
										linearLayout.setVisibility(View.GONE);
										findViewById(R.id.search_scrollview)
												.setVisibility(View.GONE);
									}

								});
							} else {
								searchKeyNull = false;// 不会自动清空
								try {
									// If this request throws, data keeps whatever it held from the
									// previous request. An answer for a text that the field no
									// longer holds is dropped, so a slower earlier request cannot
									// replace the suggestions of a later one.
									String[] got = (String[]) new AutoCompleteApp()
											.getInfos(
													new String[] { key },
													CartoonSearch.this);
									if (!key.equals(autoCompleteTextView.getText().toString())) {
										return;
									}
									data = got;
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								mHandler.post(new Runnable() {

									@Override
									public void run() {
										findViewById(R.id.search_delete)
												.setVisibility(// 显示清空按钮
														View.VISIBLE);
									}

								});

								// Checks data after the fetch; if the fetch threw, the previous
								// suggestions are shown again.
								if (data != null && data.length > 0) {
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											// 清空列表
											linearLayout.removeAllViews();
											if (data != null && data.length > 0) {
												// i counts array positions, not added rows, so nulls
												// among the first six reduce the rows shown; with
												// eight suggestions and data[2] null, five rows
												// appear.
												for (int i = 0; i < data.length
														&& i < 6; i++) {//6个联想
													if (data[i] != null) {
														ImageView imageView = new ImageView(
																CartoonSearch.this);
														imageView
																.setBackgroundResource(R.drawable.divider);
														final TextView textView = new TextView(
																CartoonSearch.this);// 创建弹跳列表中的文字列表
														LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
																LinearLayout.LayoutParams.FILL_PARENT,
																LinearLayout.LayoutParams.WRAP_CONTENT);
														layoutParams.leftMargin = 5;
														textView.setTextColor(Color.BLACK);
														textView.setTextSize(14);
														textView.setMinHeight(30);
														try {
															textView.setText(data[i]);
														} catch (Exception e) {
															e.printStackTrace();
														}
														textView.setLayoutParams(layoutParams);
														textView.setOnClickListener(new OnClickListener() {

																@Override
																public void onClick(
																		View arg0) {
																	// Set before setText, because setText calls
																	// onTextChanged at once and the thread it starts
																	// must see true to skip fetching suggestions for the
																	// chosen word.
																	searchSelected = true;
																	autoCompleteTextView
																			.setText(textView
																					.getText()
																					.toString());
																	linearLayout
																			.setVisibility(View.GONE);
																	findViewById(
																			R.id.search_scrollview)
																			.setVisibility(
																					View.GONE);
																	// Uses the field's text after setText, which is the
																	// tapped suggestion.
																	searchParams[0] = autoCompleteTextView
																			.getText()
																			.toString();
																	search = true;
																	loadPage();
																	// Removes history entries equal to the new keyword
																	// before adding it at index 0, so it moves to the
																	// front instead of appearing twice.
																	if (list_history != null
																			&& list_history
																					.size() > 0) {
																		for (int i = 0; i < list_history
																				.size(); i++) {
																			if (list_history
																					.get(i)
																					.equals(searchParams[0])) {
																				list_history
																						.remove(i);
																			}
																		}
																	}
																	list_history.add(
																					0,
																					searchParams[0]);
																	setHistory();// 设置历史搜索
																}
															});
														// A divider goes before every row except the first,
														// so dividers only separate rows.
														if(linearLayout.getChildCount()>0){
															linearLayout.addView(imageView);// 添加分隔线
														}
														linearLayout
																.addView(textView);// 将列表添加到弹跳列表中
													}
												}
											}
											// The panel is shown only if the search area is
											// visible and the latest text is non-empty; otherwise
											// the rows just added are removed again.
											if (findViewById(R.id.linear_search1).getVisibility() == View.VISIBLE
													&& !searchKeyNull) {// 显示联想列表
												linearLayout
														.setVisibility(View.VISIBLE);
												findViewById(
														R.id.search_scrollview)
														.setVisibility(
																View.VISIBLE);
											} else {
												linearLayout.removeAllViews();
												linearLayout
														.setVisibility(View.GONE);
												findViewById(
														R.id.search_scrollview)
														.setVisibility(
																View.GONE);
											}
										}
									});

								} else {
									mHandler.post(new Runnable() {

										@Override
										public void run() {
											linearLayout.removeAllViews();
											linearLayout
													.setVisibility(View.GONE);
											findViewById(R.id.search_scrollview)
													.setVisibility(View.GONE);
										}
									});
								}

							}
						}

					};
				}.start();

			}
		});

		findViewById(R.id.category_search_do1).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// getText().toString() does not return null, so in effect only the empty
						// check decides whether a search runs.
						if (autoCompleteTextView.getText().toString() != null
								&& !"".equals(autoCompleteTextView.getText()
										.toString())) {
							linearLayout.setVisibility(View.GONE);// 执行搜索时，搜索提示框消失
							findViewById(R.id.search_scrollview).setVisibility(
									View.GONE);// 执行搜索时，搜索提示框消失
							searchParams[0] = autoCompleteTextView.getText()
									.toString();
							search = true;
							loadPage();
							// Same move-to-front step as for a tapped suggestion: matching entries
							// are removed, then the keyword is inserted at index 0 and the history
							// views are redrawn.
							if (list_history != null && list_history.size() > 0) {
								for (int i = 0; i < list_history.size(); i++) {
									if (list_history.get(i).equals(searchParams[0])) {
										list_history.remove(i);
									}
								}
							}
							list_history.add(0, searchParams[0]);
							setHistory();// 设置历史搜索
						}
					}
				});

		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(), 0);

		// search is still false here, so this first load requests the gallery data with params.
		loadPage();

		// 获得历史纪录
		SharedPreferences sp_history = getSharedPreferences("history",
				MODE_PRIVATE);
		// Five fixed slots; an empty string marks an empty slot and is skipped, so the list holds
		// only the saved keywords in slot order.
		String str_h1 = sp_history.getString("h1", "");
		String str_h2 = sp_history.getString("h2", "");
		String str_h3 = sp_history.getString("h3", "");
		String str_h4 = sp_history.getString("h4", "");
		String str_h5 = sp_history.getString("h5", "");
		list_history = new ArrayList<String>();
		if (!str_h1.equals("")) {
			list_history.add(str_h1);
		}
		if (!str_h2.equals("")) {
			list_history.add(str_h2);
		}
		if (!str_h3.equals("")) {
			list_history.add(str_h3);
		}
		if (!str_h4.equals("")) {
			list_history.add(str_h4);
		}
		if (!str_h5.equals("")) {
			list_history.add(str_h5);
		}
		// 设置历史搜索
		setHistory();
	}

	/**
	 * Fills the five history rows from the first five entries of list_history; row 1 has no
	 * divider and rows 2 to 5 show the divider above them only when that row is shown; an empty
	 * list hides the whole block.
	 */
	private void setHistory() {
		if (list_history.size() == 0) {
			findViewById(R.id.linear_cartoon_search_history)
					.setVisibility(View.GONE);
		} else {
			findViewById(R.id.linear_cartoon_search_history).setVisibility(
					View.VISIBLE);
			if (list_history.size() >= 1 && list_history.get(0) != null) {
				TextView textView = (TextView) findViewById(R.id.txt_cartoon_search_history01);
				textView.setText(list_history.get(0));
				textView.setVisibility(View.VISIBLE);
				textView.setOnClickListener(this);
			} else {
				findViewById(R.id.txt_cartoon_search_history01).setVisibility(
						View.GONE);
			}
			if (list_history.size() >= 2 && list_history.get(1) != null) {
				TextView textView = (TextView) findViewById(R.id.txt_cartoon_search_history02);
				textView.setText(list_history.get(1));
				textView.setVisibility(View.VISIBLE);
				textView.setOnClickListener(this);
				findViewById(R.id.view_cartoon_search_history_divider12)
						.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.txt_cartoon_search_history02).setVisibility(
						View.GONE);
				findViewById(R.id.view_cartoon_search_history_divider12)
						.setVisibility(View.GONE);
			}
			if (list_history.size() >= 3 && list_history.get(2) != null) {
				TextView textView = (TextView) findViewById(R.id.txt_cartoon_search_history03);
				textView.setText(list_history.get(2));
				textView.setVisibility(View.VISIBLE);
				textView.setOnClickListener(this);
				findViewById(R.id.view_cartoon_search_history_divider23)
						.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.txt_cartoon_search_history03).setVisibility(
						View.GONE);
				findViewById(R.id.view_cartoon_search_history_divider23)
						.setVisibility(View.GONE);
			}
			if (list_history.size() >= 4 && list_history.get(3) != null) {
				TextView textView = (TextView) findViewById(R.id.txt_cartoon_search_history04);
				textView.setText(list_history.get(3));
				textView.setVisibility(View.VISIBLE);
				textView.setOnClickListener(this);
				findViewById(R.id.view_cartoon_search_history_divider34)
						.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.txt_cartoon_search_history04).setVisibility(
						View.GONE);
				findViewById(R.id.view_cartoon_search_history_divider34)
						.setVisibility(View.GONE);
			}
			if (list_history.size() >= 5 && list_history.get(4) != null) {
				TextView textView = (TextView) findViewById(R.id.txt_cartoon_search_history05);
				textView.setText(list_history.get(4));
				textView.setVisibility(View.VISIBLE);
				textView.setOnClickListener(this);
				findViewById(R.id.view_cartoon_search_history_divider45)
						.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.txt_cartoon_search_history05).setVisibility(
						View.GONE);
				findViewById(R.id.view_cartoon_search_history_divider45)
						.setVisibility(View.GONE);
			}
			// The clear button's listener is set again on every call; setting it replaces the
			// previous one.
			findViewById(R.id.image_cartoon_search_history_clear)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									CartoonSearch.this);
							builder.setTitle("确定清空历史吗？")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													// Only the in-memory list is cleared here; onDestroy
													// then writes empty strings to all five slots, which
													// clears the stored history.
													list_history.clear();
													findViewById(
															R.id.linear_cartoon_search_history)
															.setVisibility(
																	View.GONE);
												}
											}).setNegativeButton("取消", null)
									.show();

						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		SharedPreferences sp_history = getSharedPreferences("history",
				MODE_PRIVATE);
		Editor editor = sp_history.edit();
		// Entries beyond the fifth are not written, and missing or null entries become empty
		// strings, which onCreate skips when reading.
		int list_length = list_history.size();
		if (list_length >= 1 && list_history.get(0) != null) {
			editor.putString("h1", list_history.get(0));
		} else {
			editor.putString("h1", "");
		}
		if (list_length >= 2 && list_history.get(1) != null) {
			editor.putString("h2", list_history.get(1));
		} else {
			editor.putString("h2", "");
		}
		if (list_length >= 3 && list_history.get(2) != null) {
			editor.putString("h3", list_history.get(2));
		} else {
			editor.putString("h3", "");
		}
		if (list_length >= 4 && list_history.get(3) != null) {
			editor.putString("h4", list_history.get(3));
		} else {
			editor.putString("h4", "");
		}
		if (list_length >= 5 && list_history.get(4) != null) {
			editor.putString("h5", list_history.get(4));
		} else {
			editor.putString("h5", "");
		}
		// commit writes synchronously before super.onDestroy runs.
		editor.commit();
		super.onDestroy();
	}

	/**
	 * If showDialog throws, the error is logged and the fetch still starts; initPage dismisses
	 * dialog 0 in the same guarded way.
	 */
	private void loadPage() {
		try {
			showDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		infoThread = new GetInfoThread(this);
		infoThread.start();
	}

	/**
	 * Draws the result of the last doTask: the result list in search mode, or the three galleries
	 * otherwise; in both cases it then enables the search field, sets up the ad view and dismisses
	 * the loading dialog.
	 */
	public void initPage() {
		if (search) {// 搜索结果展现
			if (searchResults != null && searchResults.length > 0) {
				findViewById(R.id.search_init_ly).setVisibility(View.GONE);
				findViewById(R.id.adcontain).setVisibility(View.VISIBLE);
				listView1.setVisibility(View.VISIBLE);
				findViewById(R.id.category_result_iv).setVisibility(
						View.VISIBLE);
				// The array is copied into a list that both the adapter and the click listener
				// below read by position.
				List<CartoonListInfo> list = new ArrayList<CartoonListInfo>();
				for (int i = 0; i < searchResults.length; i++) {
					list.add(searchResults[i]);
				}
				CartoonListAdapter adapter = new CartoonListAdapter(this, list,
						listView1, new AsyncImageLoader());
				listView1.setAdapter(adapter);
				listView1
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// A tapped result sends message 7 with the cartoon id and name to
								// Main.mainHandler; it is sent only when that handler is non-null.
								Message message = Message.obtain(
										Main.mainHandler,
										7);
								Bundle bundle = new Bundle();
								bundle.putString("id", list.get(position)
										.getCartoonId());
								bundle.putString("name", list.get(position)
										.getCartoonName());
								message.setData(bundle);
								if (Main.mainHandler != null) {
									message.sendToTarget();
								}
							}
						});
			} else {
				// With no results the screen keeps whatever panel it showed before and only shows
				// this message.
				showMsg("抱歉，未搜到您想要的漫画");
			}
		} else {
			listView1.setVisibility(View.GONE);
			findViewById(R.id.adcontain).setVisibility(View.GONE);
			findViewById(R.id.category_result_iv).setVisibility(View.GONE);
			findViewById(R.id.search_init_ly).setVisibility(View.VISIBLE);
			// When infos is null or empty no gallery is built and the arrow listeners are left
			// unchanged.
			if (infos != null && infos.length > 0) {

				if (list1 != null && list1.size() > 0) {
					adapter1 = new SearchGalleryAdapter(this, list1, gallery1,
							new AsyncImageLoader(), 0);
					gallery1.setAdapter(adapter1);
					// 1073741812 % 17 is 1, so onItemClick maps the first selected item to list
					// entry 1; the large start also leaves many positions to the left for the left
					// arrow's steps of 3.
					gallery1
							.setSelection(1073741812);// 设置初始选中图片
					gallery1.setOnItemClickListener(this);
					findViewById(R.id.search_left1).setOnClickListener(this);
					findViewById(R.id.search_right1).setOnClickListener(this);
				} else {
					// Arrows are unbound when their gallery has no data, so tapping them does
					// nothing.
					findViewById(R.id.search_left1).setOnClickListener(null);
					findViewById(R.id.search_right1).setOnClickListener(null);
				}
				if (list2 != null && list2.size() > 0) {
					adapter2 = new SearchGalleryAdapter(this, list2, gallery2,
							new AsyncImageLoader(), 1);
					gallery2.setAdapter(adapter2);
					gallery2
							.setSelection(1073741812);// 设置初始选中图片
					gallery2.setOnItemClickListener(this);
					findViewById(R.id.search_left2).setOnClickListener(this);
					findViewById(R.id.search_right2).setOnClickListener(this);
				} else {
					findViewById(R.id.search_left2).setOnClickListener(null);
					findViewById(R.id.search_right2).setOnClickListener(null);
				}
				if (list3 != null && list3.size() > 0) {
					adapter3 = new SearchGalleryAdapter(this, list3, gallery3,
							new AsyncImageLoader(), 2);
					gallery3.setAdapter(adapter3);
					gallery3
							.setSelection(1073741812);// 设置初始选中图片
					gallery3.setOnItemClickListener(this);
					findViewById(R.id.search_left3).setOnClickListener(this);
					findViewById(R.id.search_right3).setOnClickListener(this);
				} else {
					findViewById(R.id.search_left3).setOnClickListener(null);
					findViewById(R.id.search_right3).setOnClickListener(null);
				}

			}
		}
		// The field becomes editable only here, after the first load.
		autoCompleteTextView.setFocusable(true);// 允许编辑搜索框
		autoCompleteTextView.setFocusableInTouchMode(true);
		
		ADView adView=new ADView(this, 0,R.id.adcontain, 3, Urls.getAdvertisingURL(new String[]{"1"}), ConfigVersion.getVersion(),
				-1,
				new Object[][] { { 0 }, {}, {}, {}, {},{},
						{"YOUR_AD_APP_ID","YOUR_AD_APP_SECRET"}, {}, {}, {}, {},
						{"YOUR_AD_APP_KEY" } });
		adView.checkIsAdShown();
		
		try {
			dismissDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onPause() {
		super.onPause();
	}

	public UIUpdateHandler getHandler() {
		return handler;
	}

	public AppBase getApp() {
		return app;
	}

	public void setInfos(Object[] obj) {
	}

	/**
	 * Always returns params, the initial-page request, whatever the search flag is.
	 */
	public String[] getParams_2() {
		return params;
	}

	/**
	 * Runs the blocking request for the current mode: in gallery mode it splits infos into list1
	 * to list3 by stype, and in search mode it stores the result array for initPage.
	 */
	@Override
	public void doTask() {
		if (!search) {
			infos = (SearchInitInfo[]) app.getInfos(params, this);
			if (infos != null && infos.length > 0) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i] != null && infos[i].getStype() != null) {
						if ("Items1".equals(infos[i].getStype())) {
							list1.add(infos[i]);
						} else if ("Items2".equals(infos[i].getStype())) {
							list2.add(infos[i]);
						} else if ("Items3".equals(infos[i].getStype())) {
							list3.add(infos[i]);
						}
					}
				}
			}
		} else {
			searchResults = (CartoonListInfo[]) searchApp.getInfos(searchParams, this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions repeat in cycles of 17: p = position % 17 of 0 to 3 maps to list entry p, 6 to
		// 16 maps to entry p - 2 (4 to 14), and 4 or 5 is an app slot; for example position 23
		// gives p = 6 and list entry 4.
		if (position % 17 < 4) {// 前4个是漫画
			Message message = Message.obtain(Main.mainHandler,
					7);
			Bundle bundle = new Bundle();
			if (parent.getId() == gallery1.getId()) {// 响应单击事件
				bundle.putString("id", list1.get(position
						% 17).getId());
				bundle.putString("name", list1.get(position
						% 17).getName());
			} else if (parent.getId() == gallery2.getId()) {
				bundle.putString("id", list2.get(position
						% 17).getId());
				bundle.putString("name", list2.get(position
						% 17).getName());
			} else {
				bundle.putString("id", list3.get(position
						% 17).getId());
				bundle.putString("name", list3.get(position
						% 17).getName());
			}
			message.setData(bundle);
			if (Main.mainHandler != null) {
				message.sendToTarget();
			}
		} else if (position % 17 > 5) {
			Message message = Message.obtain(Main.mainHandler,
					7);
			Bundle bundle = new Bundle();
			if (parent.getId() == gallery1.getId()) {// 响应单击事件
				bundle.putString("id", list1.get(position
						% 17 - 2).getId());
				bundle.putString("name", list1.get(position
						% 17 - 2).getName());
			} else if (parent.getId() == gallery2.getId()) {
				bundle.putString("id", list2.get(position
						% 17 - 2).getId());
				bundle.putString("name", list2.get(position
						% 17 - 2).getName());
			} else {
				bundle.putString("id", list3.get(position
						% 17 - 2).getId());
				bundle.putString("name", list3.get(position
						% 17 - 2).getName());
			}
			message.setData(bundle);
			if (Main.mainHandler != null) {
				message.sendToTarget();
			}
		} else {

			// App slot: p - 4 is 0 or 1 and selects a column of packageName and softUrl in the row
			// of the tapped gallery.
			try {
				PackageInfo pi = null;
				try {
					if (parent.getId() == gallery1.getId()) {// 响应单击事件
						pi = getPackageManager().getPackageInfo(
								packageName[0][position
										% 17
										- 4], 0);
					} else if (parent.getId() == gallery2.getId()) {
						pi = getPackageManager().getPackageInfo(
								packageName[1][position
										% 17
										- 4], 0);
					} else {
						pi = getPackageManager().getPackageInfo(
								packageName[2][position
										% 17
										- 4], 0);
					}
				} catch (PackageManager.NameNotFoundException e) {
					// A package that is not installed leaves pi null, which leads to the download
					// dialog below.
					e.printStackTrace();
				}

				// When the package is installed, its launcher activity is looked up and started in
				// a new task.
				if (pi != null) {
					Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
					resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					resolveIntent.setPackage(pi.packageName);
					List<ResolveInfo> apps = getPackageManager()
							.queryIntentActivities(resolveIntent, 0);
					// If the package has no launcher activity, next() throws and the outer catch
					// logs it, so nothing opens.
					ResolveInfo ri = apps.iterator().next();
					if (ri != null) {
						String packageName = ri.activityInfo.packageName;
						String className = ri.activityInfo.name;
						Intent intent = new Intent(Intent.ACTION_MAIN);
						ComponentName cn = new ComponentName(packageName,
								className);
						intent.setComponent(cn);
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CartoonSearch.this);
						// The download button opens the softUrl entry with "&" and the version
						// appended, and only when that entry starts with "http".
						builder.setMessage("下载就能看啦~");
						builder.setPositiveButton("下载",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (parent.getId() == gallery1.getId()) {// 响应单击事件
											if (softUrl[0][position
													% 17
													- 4].startsWith("http")) {
												Intent web = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(softUrl[0][position
																% 17
																- 4]
																+ "&"
																+ ConfigVersion
																		.getVersion()));
												startActivity(web);
											}
										} else if (parent.getId() == gallery2
												.getId()) {
											if (softUrl[1][position
													% 17
													- 4].startsWith("http")) {
												Intent web = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(softUrl[1][position
																% 17
																- 4]
																+ "&"
																+ ConfigVersion
																		.getVersion()));
												startActivity(web);
											}
										} else {
											if (softUrl[2][position
													% 17
													- 4].startsWith("http")) {
												Intent web = new Intent(
														Intent.ACTION_VIEW,
														Uri.parse(softUrl[2][position
																% 17
																- 4]
																+ "&"
																+ ConfigVersion
																		.getVersion()));
												startActivity(web);
											}
										}
									}
								});
						builder.setNegativeButton("返回", null);
						builder.show();
					}
				} else {
					// Same download dialog as above, reached when the package is not installed.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CartoonSearch.this);
					builder.setMessage("下载就能看啦~");
					builder.setPositiveButton("下载",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (parent.getId() == gallery1.getId()) {// 响应单击事件
										if (softUrl[0][position
												% 17
												- 4].startsWith("http")) {
											Intent web = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(softUrl[0][position
															% 17
															- 4]
															+ "&"
															+ ConfigVersion
																	.getVersion()));
											startActivity(web);
										}
									} else if (parent.getId() == gallery2
											.getId()) {
										if (softUrl[1][position
												% 17
												- 4].startsWith("http")) {
											Intent web = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(softUrl[1][position
															% 17
															- 4]
															+ "&"
															+ ConfigVersion
																	.getVersion()));
											startActivity(web);
										}
									} else {
										if (softUrl[2][position
												% 17
												- 4].startsWith("http")) {
											Intent web = new Intent(
													Intent.ACTION_VIEW,
													Uri.parse(softUrl[2][position
															% 17
															- 4]
															+ "&"
															+ ConfigVersion
																	.getVersion()));
											startActivity(web);
										}
									}
								}
							});
					builder.setNegativeButton("返回", null);
					builder.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * While search results are visible, Back returns to the gallery panel and is consumed;
	 * otherwise it goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (listView1.getVisibility() == View.VISIBLE) {
				listView1.setVisibility(View.GONE);
				findViewById(R.id.adcontain).setVisibility(View.GONE);
				findViewById(R.id.category_result_iv).setVisibility(View.GONE);
				findViewById(R.id.search_init_ly).setVisibility(View.VISIBLE);
				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The first row is already at the front, so unlike the other rows it is searched without
		// reordering the history.
		case R.id.txt_cartoon_search_history01: {
			linearLayout.setVisibility(View.GONE);
			findViewById(R.id.search_scrollview).setVisibility(View.GONE);
			searchParams[0] = list_history.get(0);
			search = true;
			loadPage();
		}
			break;
		case R.id.txt_cartoon_search_history02: {
			linearLayout.setVisibility(View.GONE);
			findViewById(R.id.search_scrollview).setVisibility(View.GONE);
			searchParams[0] = list_history.get(1);
			search = true;
			loadPage();
			// The tapped row's keyword is moved to index 0 after the search starts, so the history
			// views are redrawn with it first.
			list_history.remove(1);
			list_history.add(0, searchParams[0]);
			setHistory();// 设置历史搜索
		}
			break;
		case R.id.txt_cartoon_search_history03: {
			linearLayout.setVisibility(View.GONE);
			findViewById(R.id.search_scrollview).setVisibility(View.GONE);
			searchParams[0] = list_history.get(2);
			search = true;
			loadPage();
			list_history.remove(2);
			list_history.add(0, searchParams[0]);
			setHistory();// 设置历史搜索
		}
			break;
		case R.id.txt_cartoon_search_history04: {
			linearLayout.setVisibility(View.GONE);
			findViewById(R.id.search_scrollview).setVisibility(View.GONE);
			searchParams[0] = list_history.get(3);
			search = true;
			loadPage();
			list_history.remove(3);
			list_history.add(0, searchParams[0]);
			setHistory();// 设置历史搜索
		}
			break;
		case R.id.txt_cartoon_search_history05: {
			linearLayout.setVisibility(View.GONE);
			findViewById(R.id.search_scrollview).setVisibility(View.GONE);
			searchParams[0] = list_history.get(4);
			search = true;
			loadPage();
			list_history.remove(4);
			list_history.add(0, searchParams[0]);
			setHistory();// 设置历史搜索
		}
			break;

		// The arrows move the gallery's selection by three positions each tap.
		case R.id.search_left1: {
			gallery1.setSelection(gallery1.getSelectedItemPosition() - 3);
		}
			break;
		case R.id.search_right1: {
			gallery1.setSelection(gallery1.getSelectedItemPosition() + 3);
		}
			break;
		case R.id.search_left2: {
			gallery2.setSelection(gallery2.getSelectedItemPosition() - 3);
		}
			break;
		case R.id.search_right2: {
			gallery2.setSelection(gallery2.getSelectedItemPosition() + 3);
		}
			break;
		case R.id.search_left3: {
			gallery3.setSelection(gallery3.getSelectedItemPosition() - 3);
		}
			break;
		case R.id.search_right3: {
			gallery3.setSelection(gallery3.getSelectedItemPosition() + 3);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Rows match gallery1 to gallery3; onItemClick reads a column with index position % 17 - 4,
	 * which is 0 or 1 there.
	 */
	private String[][] packageName = {
			{ "com.laona2.controller", "com.laona.tuku.controller",
					"com.newsreader501.controller" },
			{ "com.norveza.tingshu.controller",
					"com.laona.joke_net.controller",
					"com.laona.jokes104.controller" },
			{ "http://a.pp.cn/index.php?v=2&in=mhqd",
					"http://jubao.wappp.com/index.php?ct=grab&ac=in&r=9&dirid=033526&in=scmh&v=2",
					"com.laona2.controller",

			} };

	/**
	 * Parallel to packageName: the same row and column give the download address used when that
	 * package cannot be launched.
	 */
	private String[][] softUrl = {
			{ "http://app.pp.cn/android/download.php?softid=5&siteid=41064",
					"http://app.pp.cn/android/download.php?softid=13&siteid=121064",
					"http://app.pp.cn/android/download.php?softid=501&siteid=5001064" },
			{ "http://app.pp.cn/android/download.php?softid=10&siteid=91064",
					"http://app.pp.cn/android/download.php?softid=104&siteid=1031064",
					"http://app.pp.cn/android/download.php?softid=106&siteid=1051064", },
			{ "http://a.pp.cn/index.php?v=2&in=mhqd",
					"http://jubao.wappp.com/index.php?ct=grab&ac=in&r=9&dirid=033526&in=scmh&v=2",
					"http://app.pp.cn/android/download.php?softid=5&siteid=41064", } };

	/**
	 * On focus the search field's hint is cleared; on losing focus the hint comes back and the
	 * clear button is hidden.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.category_search_content1: {
			if (hasFocus) {
				autoCompleteTextView.setHint("");
			} else {
				autoCompleteTextView.setHint("填漫画名找漫画");
				findViewById(R.id.search_delete).setVisibility(View.GONE);// 去掉清空按钮
			}
		}
			break;

		default:
			break;
		}
	}
}
