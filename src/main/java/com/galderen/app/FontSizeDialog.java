/*
 * Dialog for choosing a reading font size from 12 to 26 in steps of 2. It marks the size stored in
 * AppSession with a selected radio image. Tapping a row saves that size to AppSession and closes
 * the dialog; the cancel text closes it without saving.
 */
package com.galderen.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galderen.app.adapter.FontSizeAdapter;
import com.galderen.app.dto.MenuDTO;
import com.galderen.app.utils.AppSession;
import com.galderen.app.utils.BaseInterface;

import java.util.ArrayList;

public class FontSizeDialog extends Dialog implements BaseInterface,
		View.OnClickListener {

	Context context;
	AppSession appSession;

	ListView lvFontSize;
	TextView tvCancel;

	FontSizeAdapter fontSizeAdapter;

	ArrayList<MenuDTO> fontSizeList = new ArrayList<MenuDTO>();

	public FontSizeDialog(Context context) {
		super(context);
		try {
			this.context = context;
			appSession = new AppSession(context);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_font_size);
			// A fully transparent color replaces the default window background.
			getWindow().setBackgroundDrawable(new ColorDrawable(0));
			setCanceledOnTouchOutside(true);

			lvFontSize = (ListView) findViewById(R.id.lv_font_size);
			tvCancel = (TextView) findViewById(R.id.tv_cancel);
			tvCancel.setOnClickListener(this);

			// Builds eight rows (12, 14, … 26). A stored size that is odd or outside this range
			// matches no row, so no row is marked.
			for (int i = 12; i <= 26; i += 2) {
				MenuDTO fontSize = new MenuDTO();
				fontSize.setMenu("" + i);
				if (i == appSession.getFontSize()) {
					fontSize.setChecked(true);
					fontSize.setImage(R.drawable.radio_select);
				} else {
					fontSize.setChecked(false);
					fontSize.setImage(R.drawable.radio_unselect);
				}
				fontSizeList.add(fontSize);
			}

			fontSizeAdapter = new FontSizeAdapter(context,
					R.layout.listitem_font_size, fontSizeList);
			lvFontSize.setAdapter(fontSizeAdapter);

			lvFontSize.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					// Each row's label is the number itself, so parsing it back gives the size to
					// store.
					appSession.setFontSize(Integer.parseInt(
							fontSizeList.get(position).getMenu()));
					dismiss();
				}
			});

		} catch (Exception e) {
			// Any failure during setup is only printed, which leaves the dialog partly built.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel:
				dismiss();
				break;

			default:
				break;
		}
	}

}
