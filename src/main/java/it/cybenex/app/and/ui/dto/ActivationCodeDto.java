/*
 * Shows one ActivationCode as a two-line row in the platform's simple_list_item_2 layout: the code
 * on top and, below it, the activation day formatted with ControlApp's date format, or a blank
 * line when there is none.
 */
package it.cybenex.app.and.ui.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.ItemAdapter;

import it.cybenex.app.and.ControlApp;
import it.cybenex.app.and.model.ActivationCode;
/**
 * A row of the activation codes list: the code and the day it was activated.
 */
public class ActivationCodeDto extends AbstractDto<ActivationCode> {

    public ActivationCodeDto(ActivationCode item) {
        super(item);
    }

    @Override
    public View createView(Context context, ItemAdapter<ActivationCode, ? extends AbstractDto<ActivationCode>> items) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, null);
    }

    /**
     * Both lines are set on every bind, the second even when empty, so a reused view never shows
     * an earlier row's date.
     */
    @Override
    public void bindView(Context context, View view, ItemAdapter<ActivationCode, ? extends AbstractDto<ActivationCode>> items) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.getCode());
        ((TextView) view.findViewById(android.R.id.text2)).setText(item.getActivatedAt() != null ? ControlApp.getDateFormat().format(item.getActivatedAt().toDate()) : "");
    }

    @Override
    public int getId() {
        // The code's hashCode is the row id, or 0 without a code; two codes with equal hashes
        // share an id.
        return item.getCode() != null ? item.getCode().hashCode() : 0;
    }
}
