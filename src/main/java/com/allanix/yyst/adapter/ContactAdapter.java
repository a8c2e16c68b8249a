/*
 * Shows User nicknames as an alphabetised list with one letter header per group, and implements
 * SectionIndexer so a sidebar can jump to a letter. Every grouping decision goes through getAlpha,
 * which maps a nickname to one capital letter or "#". Headers and section lookups both rely on
 * rows with the same letter sitting next to each other.
 */
package com.allanix.yyst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.utils.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友选择列表adapter，按昵称首字母分组，供Sidebar跳转
 */
public class ContactAdapter extends ArrayAdapter<User> implements SectionIndexer {
	private LayoutInflater layoutInflater;
	private int res;

	public ContactAdapter(Context context, int resource, List<User> objects) {
		super(context, resource, objects);
		this.res = resource;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(res, null);
		}
		TextView header = (TextView) convertView.findViewById(R.id.header);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		// A header shows only on the first row or where the letter differs from the row above.
		// Consecutive rows "Amy", "Ann", "Bob" therefore get headers A and B.
		String letter = getAlpha(getItem(position).getNick());
		if (position == 0 || !letter.equals(getAlpha(getItem(position - 1).getNick()))) {
			header.setVisibility(View.VISIBLE);
			header.setText(letter);
		} else {
			header.setVisibility(View.GONE);
		}
		name.setText(getItem(position).getNick());
		return convertView;
	}

	/**
	 * 首字母，非字母归为"#"
	 */
	private String getAlpha(String str) {
		// Blank or whitespace-only nicknames go to "#". Otherwise the first character is
		// upper-cased, so "bob" gives "B", while a Chinese nickname fails the A–Z test and becomes
		// "#".
		String sortStr = str.trim().length() == 0 ? "#" : str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			if (getAlpha(getItem(i).getNick()).charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the letter's char code ('#' is 35), not an index into getSections().
		return getAlpha(getItem(position).getNick()).charAt(0);
	}

	@Override
	public Object[] getSections() {
		// Collects the distinct letters in the order they first appear in the list.
		List<String> sections = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			String letter = getAlpha(getItem(i).getNick());
			if (!sections.contains(letter)) {
				sections.add(letter);
			}
		}
		return sections.toArray();
	}
}
