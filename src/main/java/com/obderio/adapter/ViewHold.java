/*
 * Holds one package-private TextView field, relation, and has no behaviour.
 */
package com.obderio.adapter;

import android.widget.TextView;

class ViewHold {
	TextView relation;
}
