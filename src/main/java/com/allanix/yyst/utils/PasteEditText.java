/*
 * An EditText whose paste action inserts the clipboard text with emoticon codes already turned
 * into images via SmileUtils, replacing the current selection.
 */
package com.allanix.yyst.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框：粘贴的文字中的表情代码显示为表情
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		if (id == android.R.id.paste && clipboard.hasPrimaryClip()) {
			CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(getContext());
			// A selection index can be -1 when there is no cursor, so both ends are clamped to 0.
			int start = Math.max(0, getSelectionStart());
			int end = Math.max(0, getSelectionEnd());
			// The selection can run backwards, so min/max order the range; for example, start 5
			// and end 2 replace characters 2..5.
			getEditableText().replace(Math.min(start, end), Math.max(start, end),
					SmileUtils.getSmiledText(getContext(), text));
			// Returning true consumes the paste so the default paste does not also run.
			return true;
		}
		// Other menu actions, and paste with an empty clipboard, use the default handling.
		return super.onTextContextMenuItem(id);
	}
}
