/*
 * Binds the navigation drawer list: row 0 is a header with the signed-in user's name, email and
 * avatar, and the other rows are menu entries from the MenuDTO list. getItemViewType and the
 * inflation in getView agree on position 0 versus the rest, so each recycled view keeps a holder
 * of the right shape. The rows at positions 3 to 6 add an on or off switch image that reflects a
 * flag read from AppSession on every bind. The header reads its user fields from AppSession rather
 * than from the list item.
 */
package com.galderen.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galderen.app.R;
import com.galderen.app.dto.MenuDTO;
import com.galderen.app.utils.AppSession;
import com.galderen.app.utils.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DrawerAdapter extends ArrayAdapter<MenuDTO> {
    Context context;
    int drawerItem;
    ArrayList<MenuDTO> list;
    private LayoutInflater layoutInflater;
    ViewHolder holder;
    AppSession appSession;

    public DrawerAdapter(Context context, int drawerItem,
                         ArrayList<MenuDTO> list) {
        super(context, drawerItem, list);
        layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.drawerItem = drawerItem;
        this.list = list;
        this.context = context;
        appSession = new AppSession(context);
    }

    /**
     * Only types 0 and 1 are returned by getItemViewType; this count just has to be at least that
     * many.
     */
    private static final int TYPE_MAX_COUNT = 3;

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    // Row 0 has the header layout and every other row the menu layout, so a list recycles
    // each row only into a row of the same kind.
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                holder = new ViewHolder();
                // The layout is chosen by position only when inflating. A recycled view keeps
                // its layout, and getItemViewType hands it only to a row of the same kind.
                if (position == 0) {
                    convertView = layoutInflater.inflate(R.layout.drawer_item1, parent,
                            false);
                    holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.tvEmail = (TextView) convertView.findViewById(R.id.tv_email);
                    holder.civImage = (CircleImageView) convertView.findViewById(R.id.civ_image);
                } else {
                    convertView = layoutInflater.inflate(R.layout.drawer_item2, parent,
                            false);
                    holder.vDivider = convertView.findViewById(R.id.v_divider);
                    holder.tvMenu = (TextView) convertView.findViewById(R.id.tv_menu);
                }

                convertView.setTag(holder);
            } else {
                // The holder field is overwritten on every call and used only inside this call.
                holder = (ViewHolder) convertView.getTag();
            }
            // Fetched for every row, but only the menu rows read it; the header's fields come from
            // AppSession.
            MenuDTO dto = list.get(position);

            if (position == 0) {
                holder.tvName.setText(Html.fromHtml(appSession.getUser().getName()));
                holder.tvEmail.setText(Html.fromHtml(appSession.getUser().getEmail()));
                // Concatenating "" turns a null avatar URL into the text "null" rather than
                // passing null. menu_logo shows while loading and if the load fails.
                Picasso.with(context).
                        load(appSession.getUser().getAvatar_url() + "").
                        placeholder(R.drawable.menu_logo)
                        .error(R.drawable.menu_logo).into(holder.civImage);

            } else {
                holder.tvMenu.setText(Html.fromHtml(dto.getMenu()));
                // Each toggle row sets its right-hand image on every bind, both on and off. Left
                // and right are the first and third arguments, and 0 means no image, so a recycled
                // row never keeps a stale switch.
                if (position == 3) {
                    if (appSession.isTraditionalCharacters()) {
                        holder.tvMenu.setCompoundDrawablesWithIntrinsicBounds(dto.getImage(), 0, R.drawable.on_btn, 0);
                    } else {
                        holder.tvMenu.setCompoundDrawablesWithIntrinsicBounds(dto.getImage(), 0, R.drawable.off_btn, 0);
                    }
                } else if (position == 4) {
                    if (appSession.isDownloadedOnly()) {
                        holder.tvMenu.setCompoundDrawablesWithIntrinsicBounds(dto.getImage(), 0, R.drawable.on_btn, 0);
                    } else {
                        holder.tvMenu.setCompoundDrawablesWithIntrinsicBounds(dto.getImage(), 0, R.drawable.off_btn, 0);
                    }
                } else if (position == 5) {
                    if (appSession.isBookmarks()) {
                        holder.tvMenu.setCompoundDrawablesWithIntrinsicBounds(dto.getImage(), 0, R.drawable.on_btn, 0);
                    } else {
                        holder.tvMenu.setCompoundDrawablesWithIntrinsicBounds(dto.getImage(), 0, R.drawable.off_btn, 0);
                    }
                } else if (position == 6) {
                    if (appSession.isStudiedLesson()) {
                        holder.tvMenu.setCompoundDrawablesWithIntrinsicBounds(dto.getImage(), 0, R.drawable.on_btn, 0);
                    } else {
                        holder.tvMenu.setCompoundDrawablesWithIntrinsicBounds(dto.getImage(), 0, R.drawable.off_btn, 0);
                    }
                } else {
                    // Rows other than 3 to 6 get only the left icon, with 0 for the right, which
                    // clears any switch left from a recycled toggle row.
                    holder.tvMenu.setCompoundDrawablesWithIntrinsicBounds(dto.getImage(), 0, 0, 0);
                }
                // The divider is set in both branches for the same reason: recycled menu rows
                // would keep the last visibility.
                if (position == 1 || position == 2) {
                    holder.vDivider.setVisibility(View.GONE);
                } else {
                    holder.vDivider.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }catch (Error e){
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * One class serves both layouts: header rows fill only tvName, tvEmail and civImage, and menu
     * rows only tvMenu and vDivider.
     */
    public static class ViewHolder {
        TextView tvName;
        TextView tvEmail;
        CircleImageView civImage;
        TextView tvMenu;
        View vDivider;
    }

}
