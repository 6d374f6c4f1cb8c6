/*
 * Shows a list of MenuDTO font size choices, one text row each, with the menu string rendered as
 * HTML and the checked choice on a light gray background. Rows are recycled through a ViewHolder
 * kept in each view's tag.
 */
package com.galderen.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galderen.app.R;
import com.galderen.app.dto.MenuDTO;

import java.util.ArrayList;

public class FontSizeAdapter extends ArrayAdapter<MenuDTO> {

    private LayoutInflater layoutInflater;
    ArrayList<MenuDTO> list;
    int layoutResourceId;
    Context context;
    /**
     * Shared field reassigned on each getView call, so it only refers to the row being bound at
     * that moment.
     */
    ViewHolder holder;

    public FontSizeAdapter(Context context, int layoutResourceId, ArrayList<MenuDTO> list) {
        super(context, layoutResourceId, list);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResourceId = layoutResourceId;
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {

            // New rows are inflated from the layout id given to the constructor and must contain
            // tv_font_size.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(layoutResourceId, parent, false);
                holder.tvFontSize = (TextView) convertView.findViewById(R.id.tv_font_size);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MenuDTO menu = list.get(position);
            holder.tvFontSize.setText(Html.fromHtml(menu.getMenu()));
            // Both branches set a colour because a recycled row keeps the background it had for
            // its previous item.
            if(menu.isChecked())
                holder.tvFontSize.setBackgroundColor(Color.LTGRAY);
            else
                holder.tvFontSize.setBackgroundColor(Color.TRANSPARENT);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public static class ViewHolder {

        TextView tvFontSize;
    }
}
