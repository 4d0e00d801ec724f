package it.app3.android.ut.adapter;

import java.io.Serializable;

/**
 * Base of the app's models, so that they travel in bundles and intents.
 */
public abstract class AbstractModel implements Serializable {
}
