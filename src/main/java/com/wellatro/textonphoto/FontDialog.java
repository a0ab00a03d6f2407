/*
 * Presents a font picker. A radio row filters between all fonts, user-installed fonts and, under a
 * Japanese locale, Japanese fonts; a list shows the chosen set, and a bar for user fonts is
 * attached only under the user filter. Font sets come from MyFont: they are read directly when its
 * static lists are already filled, and otherwise loaded on an AsyncTask behind a progress spinner.
 * Tapping a font either starts its download or applies it, reports it to the listener, saves the
 * active filter and closes. Long-pressing a user font offers to delete its file.
 */
package com.wellatro.textonphoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.Locale;

public class FontDialog {

	/**
	 * These are the view ids of the three radio buttons and also the values saved under
	 * fontRadioId and compared in every switch, so they must stay distinct.
	 */
	public static final int RADIO_BUTTON_ALL = 300;
	public static final int RADIO_BUTTON_USER = 301;
	public static final int RADIO_BUTTON_JA = 302;

	private AlertDialog dialog;
	/**
	 * Family name of the current font. It is used when the dialog appears to scroll the list to
	 * that row, and it is updated on each selection.
	 */
	private String selectedFontFamilyName;
	private FontListAdapter fontListAdapter;
	private FontDialogSelectListener listener;
	private LinearLayout layout;
	private RadioGroup radioGroup;
	/**
	 * Created lazily by showProgressDialog and reset to null on hide, so each loading spinner is
	 * built with the context passed at that time.
	 */
	private ProgressDialog progressDialog;

	public interface FontDialogSelectListener extends EventListener {
		public void onFontSelect(MyFont selectedFont);
	}

	public FontDialog(final Context context, final String fontFamilyName) {
		SharedPreferences pref = context.getSharedPreferences("phonto_pref", Activity.MODE_PRIVATE); //自分のプリファレンス
		// The filter used at the last font selection; on first run it defaults to the all-fonts
		// filter.
		int fontRadioId = pref.getInt("fontRadioId", RADIO_BUTTON_ALL);
		selectedFontFamilyName = fontFamilyName;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(R.string.font);
		//フォントリスト用アダプタ
		fontListAdapter = new FontListAdapter(context, R.layout.font_list, new ArrayList<MyFont>());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout = new LinearLayout(context);
		layout.setLayoutParams(layoutParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Zero height with weight 1 lets the list take whatever vertical space the radio row and
		// the user-font bar leave.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 1.0f
				);
		final ListView listView = new ListView(context);
		//ユーザーフォント追加・再検索用ボタン
		LinearLayout.LayoutParams userFontLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final LinearLayout userFontLayout = new LinearLayout(context);
		userFontLayout.setLayoutParams(userFontLayoutParams);
		userFontLayout.setPadding(6, 6, 6, 6);
		//ユーザーフォントフォントの説明
		Button userFontIntroView = new Button(context);
		userFontIntroView.setText(R.string.how_to_install_fonts);
		// Both buttons use wrap width plus weight, so leftover width is shared 10 to 1 and the
		// help button takes most of the bar.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 10.0f);
		userFontIntroView.setLayoutParams(buttonParams);
		userFontIntroView.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				showUserFontIntroDialog(context);
			}
		});
		userFontLayout.addView(userFontIntroView);
		//ユーザーフォント再検索ボタン
		ImageButton userFontsReloadButton = new ImageButton(context);
		userFontsReloadButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
		userFontsReloadButton.setImageResource(R.drawable.reload);
		userFontsReloadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Clearing the static user-font list drops the held entries. The list below is
				// then refilled from a fresh getUserFonts call on a background thread while it is
				// hidden behind the spinner.
				MyFont.userFontList = null;
				new AsyncTask<Void, Void, ArrayList<MyFont>>() {
					protected void onPreExecute() {
						showProgressDialog(context);
						listView.setVisibility(View.INVISIBLE);
					}
					// Runs on the UI thread. The adapter's backing list is replaced in place, and
					// a null result leaves it empty.
					protected void onPostExecute(ArrayList<MyFont> userFonts) {
						fontListAdapter.fonts.clear();
						if (userFonts != null) {
							for (MyFont myFont : userFonts) {
								fontListAdapter.fonts.add(myFont);
							}
						}
						fontListAdapter.notifyDataSetChanged();
						listView.setVisibility(View.VISIBLE);
						hideProgressDialog();
					}
					@Override
					protected ArrayList<MyFont> doInBackground(Void... params) {
						return MyFont.getUserFonts(context);
					}
				}.execute();
			}
		});
		userFontLayout.addView(userFontsReloadButton);
		//ラジオボタン
		LinearLayout.LayoutParams radioButtonParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		RadioButton allRadioButton = new RadioButton(context);
		allRadioButton.setTextAppearance(context, android.R.style.TextAppearance_Small);
		allRadioButton.setText(R.string.all);
		allRadioButton.setLayoutParams(radioButtonParams);
		allRadioButton.setChecked(fontRadioId == RADIO_BUTTON_ALL);
		allRadioButton.setId(RADIO_BUTTON_ALL);
		RadioButton userRadioButton = new RadioButton(context);
		userRadioButton.setTextAppearance(context, android.R.style.TextAppearance_Small);
		userRadioButton.setText(R.string.my_font);
		userRadioButton.setLayoutParams(radioButtonParams);
		userRadioButton.setChecked(fontRadioId == RADIO_BUTTON_USER);
		userRadioButton.setId(RADIO_BUTTON_USER);
		RadioButton jaRadioButton = null;
		// The Japanese button exists only when the default locale equals Locale.JAPAN. A saved
		// RADIO_BUTTON_JA under another locale therefore leaves no button checked, and show() then
		// falls to its default branch and loads all fonts.
		if (Locale.getDefault().equals(Locale.JAPAN)) {
			jaRadioButton = new RadioButton(context);
			jaRadioButton.setTextAppearance(context, android.R.style.TextAppearance_Small);
			jaRadioButton.setText(R.string.japanese);
			jaRadioButton.setLayoutParams(radioButtonParams);
			jaRadioButton.setChecked(fontRadioId == RADIO_BUTTON_JA);
			jaRadioButton.setId(RADIO_BUTTON_JA);
		}
		LinearLayout.LayoutParams radioGroupParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		radioGroup = new RadioGroup(context);
		radioGroup.setLayoutParams(radioGroupParams);
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		radioGroup.setGravity(Gravity.CENTER);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, final int checkedId) {
				// Adding an already checked button to the group fires this listener during
				// construction, before dialog is assigned. This check skips that load so that
				// show() performs it instead.
				if (dialog != null) {
					//フォントを読み込み済みの場合
					switch (checkedId) {
					case RADIO_BUTTON_ALL:
						// Fast path: when MyFont already holds the list, it is copied into the
						// adapter on the UI thread and the user-font bar is removed. Otherwise
						// control falls through to the background load below.
						if (MyFont.fontList != null) {
							//FontListAdapter再設定
							fontListAdapter.fonts.clear();
							ArrayList<MyFont> fonts = MyFont.getFonts(context);
							for (MyFont myFont : fonts) {
								fontListAdapter.fonts.add(myFont);
							}
							layout.removeView(userFontLayout);
							fontListAdapter.notifyDataSetChanged();
							return;
						}
						break;
					case RADIO_BUTTON_USER:
						if (MyFont.userFontList != null) {
							//FontListAdapter再設定
							fontListAdapter.fonts.clear();
							ArrayList<MyFont> userFonts = MyFont.getUserFonts(context);
							for (MyFont myFont : userFonts) {
								fontListAdapter.fonts.add(myFont);
							}
							// The user-font bar is attached only for this filter and detached by
							// the other two, both here and after a background load.
							layout.addView(userFontLayout);
							fontListAdapter.notifyDataSetChanged();
							return;
						}
						break;
					case RADIO_BUTTON_JA:
						if (MyFont.fontList != null) {
							//FontListAdapter再設定
							fontListAdapter.fonts.clear();
							ArrayList<MyFont> jaFonts = MyFont.getJapaneseFonts(context);
							for (MyFont myFont : jaFonts) {
								fontListAdapter.fonts.add(myFont);
							}
							layout.removeView(userFontLayout);
							fontListAdapter.notifyDataSetChanged();
							return;
						}
						break;
					default:
						break;
					}
					//非同期処理で行う
					new AsyncTask<Void, Void, ArrayList<MyFont>>() {
						protected void onPreExecute() {
							showProgressDialog(context);
							listView.setVisibility(View.INVISIBLE);
						}
						protected void onPostExecute(ArrayList<MyFont> fonts) {
							//FontListAdapter再設定
							fontListAdapter.fonts.clear();
							switch (checkedId) {
							case RADIO_BUTTON_USER:
								layout.addView(userFontLayout);
								break;
							default:
								layout.removeView(userFontLayout);
								break;
							}
							if (fonts != null) {
								for (MyFont myFont : fonts) {
									fontListAdapter.fonts.add(myFont);
								}
							}
							fontListAdapter.notifyDataSetChanged();
							listView.setVisibility(View.VISIBLE);
							hideProgressDialog();
						}
						@Override
						protected ArrayList<MyFont> doInBackground(Void... params) {
							// Chooses the loader by the filter id captured when the radio changed.
							// Any id other than user or Japanese loads the full list.
							final ArrayList<MyFont> fonts;
							switch (checkedId) {
							case RADIO_BUTTON_USER:
								fonts = MyFont.getUserFonts(context);
								break;
							case RADIO_BUTTON_JA:
								fonts = MyFont.getJapaneseFonts(context);
								break;
							default:
								fonts = MyFont.getFonts(context);
								break;
							}
							return fonts;
						}
					}.execute();
				}
			}
		});
		radioGroup.addView(allRadioButton);
		radioGroup.addView(userRadioButton);
		if (jaRadioButton != null) radioGroup.addView(jaRadioButton);
		layout.addView(radioGroup);
		//フォントリスト
		listView.setLayoutParams(params);
		listView.setAdapter(fontListAdapter);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(new OnItemClickListener() {
			// listViewをクリックしたときの処理
			public void onItemClick(AdapterView<?> items, View view, int position, long id) {
				MyFont font = fontListAdapter.fonts.get(position);
				// A downloadable font that has no Typeface yet is not applied. The download dialog
				// opens instead; once it reports a font, the typeface is loaded from the file and
				// the row is redrawn, while the picker stays open.
				if (font.isDownloadFont() && font.getTypeface() == null) {
					FontDownloadDialog dialog = new FontDownloadDialog(context, font, 
							new FontDownloadDialog.OnDownloadtListener() {
						@Override
						public void onComplete(MyFont downloadFont) {
							if (downloadFont != null) {
								downloadFont.setTypefaceFromFontFile();
								fontListAdapter.notifyDataSetChanged();
							}
						}
					});
					dialog.show();
					return;
				}
				// Applies the font through MyFont before notifying the listener, which must have
				// been set with setOnSelectListener before any tap.
				MyFont.setDefaultTypefaceFromMyFont(context, font);
				listener.onFontSelect(font);
				//fontFamilyNameの更新
				selectedFontFamilyName = font.getFamilyName();
				//ラジオボタンIDの保存
				SharedPreferences pref = context.getSharedPreferences("phonto_pref", android.app.Activity.MODE_PRIVATE);
				Editor e = pref.edit();
				// Saving the checked id here makes the next FontDialog open on the same filter.
				e.putInt("fontRadioId", radioGroup.getCheckedRadioButtonId());
				e.commit();
				if (dialog != null) dialog.dismiss();
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> items, View view, int position, long id) {
				// Deletion is offered only under the user filter. The handler returns true in
				// every case, so a long press never also counts as a click.
				if (radioGroup.getCheckedRadioButtonId() == RADIO_BUTTON_USER) {
					final MyFont font = fontListAdapter.fonts.get(position);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
					alertDialogBuilder.setTitle(R.string.font);
					alertDialogBuilder.setMessage(String.format(context.getString(R.string.delete_confirm), font.getFamilyName()));
					alertDialogBuilder.setPositiveButton(R.string.delete, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							String filePath = font.getFontFilePath();
							if (filePath != null) {
								File file = new File(filePath);
								boolean result = file.delete();
								// The font leaves the static user list and the adapter only after
								// the file is actually deleted; a failed delete, or a font with no
								// file path, changes nothing.
								if (result) {
									MyFont.userFontList.remove(font);
									fontListAdapter.remove(font);
									fontListAdapter.notifyDataSetChanged();
								}
							}
						}
					});
					alertDialogBuilder.setNegativeButton(R.string.cancel,
							null);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				return true;
			}
		});
		layout.addView(listView);
		//ユーザーフォント追加・再検索用のレイアウト追加
		if (fontRadioId == RADIO_BUTTON_USER) {
			// Attached here for a restored user filter, because the radio listener skipped its own
			// setup while dialog was still null.
			layout.addView(userFontLayout);
		}

		alertDialogBuilder.setView(layout);

		dialog = alertDialogBuilder.create();
		dialog.setOnShowListener(new OnShowListener() {
			public void onShow(DialogInterface dialog) {
				//現在選択しているフォントを表示
				if (selectedFontFamilyName != null && selectedFontFamilyName.length() > 0) {
					// Scrolls so that the row whose family name equals the current one sits at the
					// top. With no match, or no name, the list stays where it is.
					int i = 0;
					for (MyFont font : fontListAdapter.fonts) {
						if (font.getFamilyName().equals(selectedFontFamilyName)) {
							listView.setSelectionFromTop(i, 0);
							break;
						} else {
							i++;
						}
					}
				}
			}
		});
	}

	public void show() {
if (dialog != null) {
	// The first show loads fonts for the checked filter in the background and displays the dialog
	// only once they arrive. Later calls show at once because the adapter is already filled. If
	// the load returns null or nothing, the dialog still shows and the next call loads again.
	if (fontListAdapter.fonts.size() > 0) {
		dialog.show();
	} else {
		//非同期処理で行う
		new AsyncTask<Void, Void, ArrayList<MyFont>>() {
			protected void onPreExecute() {
				showProgressDialog(dialog.getContext());
			}
			protected void onPostExecute(ArrayList<MyFont> userFonts) {
				hideProgressDialog();
				if (userFonts != null) {
					for (MyFont myFont : userFonts) {
						fontListAdapter.fonts.add(myFont);
					}
				}
				dialog.show();
			}
			@Override
			protected ArrayList<MyFont> doInBackground(Void... params) {
				final ArrayList<MyFont> fonts;
				switch (radioGroup.getCheckedRadioButtonId()) {
				case RADIO_BUTTON_USER:
					fonts = MyFont.getUserFonts(dialog.getContext());
					break;
				case RADIO_BUTTON_JA:
					fonts = MyFont.getJapaneseFonts(dialog.getContext());
					break;
				default:
					fonts = MyFont.getFonts(dialog.getContext());
					break;
				}
				return fonts;
			}
		}.execute();
	}
}
	}

	public void dismiss() {
		if (dialog != null) dialog.dismiss();
	}

	public void setOnSelectListener(FontDialogSelectListener aListener) {
		listener = aListener;
	}

	/**
	 * Opens a fixed web page in a browser. Starting it from the application context needs
	 * FLAG_ACTIVITY_NEW_TASK because that context is not an Activity.
	 */
	private void showUserFontIntroDialog(Context context) {
		String url = "http://www.dafont.com/";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.getApplicationContext().startActivity(intent);
	}

	private void showProgressDialog(Context context) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(context.getText(R.string.loading));
			// The spinner is not cancelable, so the user cannot back out while a load is running.
			progressDialog.setCancelable(false);
		}
		progressDialog.show();
	}

	private void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
