/*
 * Renders one row of the notes list. The constructor inflates the row layout and caches its child
 * views, and bind fills them from a NoteItemData, choosing the layout by the item's id, parent id
 * and type before picking a background. Every bind call sets the visibility of the checkbox, name
 * and alert icon, so a reused row keeps nothing from the data it showed before.
 */
package com.daltavio.cn.bqyy.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltavio.cn.bqyy.R;
import com.daltavio.cn.bqyy.tool.DataUtils;
import com.daltavio.cn.bqyy.tool.ResourceParser;

public class NotesListItem extends LinearLayout {
	private ImageView alertIcon;
	private CheckBox checkBox;
	private TextView name;
	private TextView time;
	private TextView title;
	/**
	 * Data from the latest bind call; null until bind first runs.
	 */
	private NoteItemData itemData;

	public NotesListItem(Context context) {
		super(context);
		// Inflating with this as root attaches the layout's views to this LinearLayout, which is
		// why the findViewById calls below find them.
		inflate(context, R.layout.note_item, this);
		this.alertIcon = ((ImageView) findViewById(R.id.iv_alert_icon));
		this.title = ((TextView) findViewById(R.id.tv_title));
		this.time = ((TextView) findViewById(R.id.tv_time));
		this.name = ((TextView) findViewById(R.id.tv_name));
		this.checkBox = ((CheckBox) findViewById(android.R.id.checkbox));
	}

	public void bind(Context context, NoteItemData data, boolean choiceMode,
			boolean checked) {
		// Only type-0 items ever show the checkbox; for any other type, choiceMode and checked are
		// ignored.
		if ((choiceMode) && (data.getType() == 0)) {
			this.checkBox.setVisibility(View.VISIBLE);
			this.checkBox.setChecked(checked);
		} else {
			this.checkBox.setVisibility(View.GONE);
		}
		this.itemData = data;
		// An item whose own id is -2 gets the call_record_folder_name string followed by
		// format_folder_files_count filled with its notes count, and always shows the call_record
		// icon.
		if (data.getId() == -2L) {
			this.name.setVisibility(View.GONE);
			this.alertIcon.setVisibility(View.VISIBLE);
			this.title.setTextAppearance(context,
					R.style.TextAppearancePrimaryItem);
			this.title.setText(context.getString(R.string.call_record_folder_name)
					+ context.getString(R.string.format_folder_files_count,
							Integer.valueOf(data.getNotesCount())));
			this.alertIcon.setImageResource(R.drawable.call_record);
		} else if (data.getParentId() == -2L) {
			this.name.setVisibility(View.VISIBLE);
			this.name.setText(data.getCallName());
			this.title.setTextAppearance(context,
					R.style.TextAppearanceSecondaryItem);
			this.title.setText(DataUtils.getFormattedSnippet(data.getSnippet()));
			if (data.hasAlert()) {
				this.alertIcon.setImageResource(R.drawable.clock);
				this.alertIcon.setVisibility(View.VISIBLE);
			} else {
				this.alertIcon.setVisibility(View.GONE);
			}
		} else {
			this.name.setVisibility(View.GONE);
			this.title.setTextAppearance(context,
					R.style.TextAppearancePrimaryItem);
			// Type-1 items show the raw snippet plus the count and never an alert icon; other
			// types show the formatted snippet.
			if (data.getType() == 1) {
				this.title.setText(data.getSnippet()
						+ context.getString(R.string.format_folder_files_count,
								Integer.valueOf(data.getNotesCount())));
				this.alertIcon.setVisibility(View.GONE);
			} else {
				this.title.setText(DataUtils.getFormattedSnippet(data
						.getSnippet()));
				if (data.hasAlert()) {
					this.alertIcon.setImageResource(R.drawable.clock);
					this.alertIcon.setVisibility(View.VISIBLE);
				} else {
					this.alertIcon.setVisibility(View.GONE);
				}
			}
		}

		this.time.setText(DateUtils.getRelativeTimeSpanString(data
				.getModifiedDate()));

		setBackground(data);
	}

	/**
	 * Type-0 items get a background for their colour id and list position. The checks run in
	 * order, so an item that is both single and last gets the single drawable. Every other type
	 * shares one folder background.
	 */
	private void setBackground(NoteItemData data) {
		int id = data.getBgColorId();
		if (data.getType() == 0) {
			if ((data.isSingle()) || (data.isOneFollowingFolder())) {
				setBackgroundResource(ResourceParser.NoteItemBgResources
						.getNoteBgSingleRes(id));
			} else if (data.isLast()) {
				setBackgroundResource(ResourceParser.NoteItemBgResources
						.getNoteBgLastRes(id));
			} else if ((data.isFirst()) || (data.isMultiFollowingFolder())) {
				setBackgroundResource(ResourceParser.NoteItemBgResources
						.getNoteBgFirstRes(id));
			} else {
				setBackgroundResource(ResourceParser.NoteItemBgResources
						.getNoteBgNormalRes(id));
			}
		} else {
			setBackgroundResource(ResourceParser.NoteItemBgResources
					.getFolderBgRes());
		}
	}

	public NoteItemData getItemData() {
		return itemData;
	}

}
