package it.cybenex.app.and.model;

import it.app3.android.ut.adapter.AbstractModel;

/**
 * The contact a share is addressed to.
 */
public class Contact extends AbstractModel {
}
