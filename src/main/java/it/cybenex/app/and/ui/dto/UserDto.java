/*
 * Shows one DeviceUser as a two-line row from simple_list_item_2: the name first, then the
 * userdetails_admin string for an administrator or an empty line for anyone else.
 */
package it.cybenex.app.and.ui.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.ItemAdapter;

import it.cybenex.app.and.model.DeviceUser;
import it.cybenex.app.valtebex.and.R;
/**
 * A row of a device's users list: the user name, marked when administrator.
 */
public class UserDto extends AbstractDto<DeviceUser> {

    public UserDto(DeviceUser item) {
        super(item);
    }

    @Override
    public View createView(Context context, ItemAdapter<DeviceUser, ? extends AbstractDto<DeviceUser>> items) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, null);
    }

    /**
     * The second line is set on every bind, blank for a non-admin, so a reused view never keeps an
     * earlier admin label.
     */
    @Override
    public void bindView(Context context, View view, ItemAdapter<DeviceUser, ? extends AbstractDto<DeviceUser>> items) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.isAdmin() ? context.getString(R.string.userdetails_admin) : "");
    }

    @Override
    public int getId() {
        // The user's own id is the row id, so this row needs no hashing.
        return item.getId();
    }
}
