/*
 * Builds an AlertDialog with a multi-line EditText, set in the given typeface, and one radio
 * button for each Paint.Align value. Done reads the current text and the checked button and passes
 * them, with the font object unchanged, to the listener. The listener is looked up when Done is
 * tapped, so setOnCompletionListener may be called any time before then.
 */
package com.wellatro.textonphoto;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.EventListener;

/**
 * Multi-line text entry shown in the text's font, with the choice of alignment. The font is
 * chosen from the toolbar, so it is handed back as it came in.
 */
public class TextInputDialog {

	private AlertDialog dialog;
	private OnCompletionEventListener listener;

	public interface OnCompletionEventListener extends EventListener {
		public void onComplete(TextInputDialog dialog, String text, MyFont font, Paint.Align textAlign);
	}

	public TextInputDialog(final Context context, String text, final MyFont font, Paint.Align textAlign) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		final EditText editText = new EditText(context);
		editText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The multi-line flag lets Enter add a newline instead of ending input.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editText.setGravity(Gravity.TOP | Gravity.START);
		editText.setMinLines(3);
		// A font without a typeface leaves the field in the default one.
		if (font != null && font.getTypeface() != null) {
			editText.setTypeface(font.getTypeface());
		}
		editText.setText(text);
		layout.addView(editText);

		// The radio ids are the Paint.Align ordinals plus one, since a view id must be positive.
		final RadioGroup alignGroup = new RadioGroup(context);
		alignGroup.setOrientation(RadioGroup.HORIZONTAL);
		alignGroup.setGravity(Gravity.CENTER);
		// Indexed by ordinal, so it must hold one label per Paint.Align value, in the enum's
		// order.
		int[] labels = {R.string.align_left, R.string.align_center, R.string.align_right};
		for (Paint.Align align : Paint.Align.values()) {
			RadioButton button = new RadioButton(context);
			button.setId(align.ordinal() + 1);
			button.setText(labels[align.ordinal()]);
			alignGroup.addView(button);
		}
		// A null alignment checks LEFT, so one button is always checked before the dialog is
		// shown.
		alignGroup.check((textAlign != null ? textAlign : Paint.Align.LEFT).ordinal() + 1);
		layout.addView(alignGroup);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(R.string.text);
		alertDialogBuilder.setView(layout);
		alertDialogBuilder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				if (listener != null) {
					// Reverses the id mapping: id 3 gives ordinal 2, RIGHT.
					Paint.Align align = Paint.Align.values()[alignGroup.getCheckedRadioButtonId() - 1];
					listener.onComplete(TextInputDialog.this, editText.getText().toString(), font, align);
				}
			}
		});
		// Cancel only dismisses; the listener is not called.
		alertDialogBuilder.setNegativeButton(R.string.cancel, null);
		dialog = alertDialogBuilder.create();
	}

	public void setOnCompletionListener(OnCompletionEventListener aListener) {
		listener = aListener;
	}

	public void show() {
		dialog.show();
	}
}
